/*
 * Fills the drawable with one paint color, either as a circle inscribed in the bounds or by
 * coloring the whole canvas with canvas.drawColor, and draws nothing while the color is 0.
 * EllaToDrawable uses it as the background layer and sets circle and color from its own
 * properties.
 */
package io.ellato.sdk.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class EllaToColorDrawable : Drawable() {

    /**
     * Read at every draw. Setting it does not invalidate, unlike color.
     */
    var circle = false

    var color
        get() = paint.color
        set(value) {
            paint.color = value
            invalidateSelf()
        }

    /**
     * Only the exact value 0 counts as empty. For example, 0x00FFFFFF is also fully transparent
     * but is not empty, so draw still runs for it.
     */
    val isEmpty get() = color == 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0
    }

    override fun draw(canvas: Canvas) {
        if (isEmpty) {
            return
        }
        if (circle) {
            canvas.drawOval(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                paint
            )
        } else {
            // drawColor fills the canvas's current clip rather than the bounds.
            canvas.drawColor(color)
        }
    }

    override fun setAlpha(alpha: Int) {
        // Do not support
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Do not support
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java",
        ReplaceWith("PixelFormat.UNKNOWN", "android.graphics.PixelFormat")
    )
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}

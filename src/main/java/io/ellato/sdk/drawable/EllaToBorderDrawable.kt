/*
 * Strokes a rectangular or oval border inside the drawable's bounds. The border's color and width
 * live directly on the Paint and are exposed as properties. Nothing is drawn while the width is
 * zero or negative, or while the color is exactly 0.
 */
package io.ellato.sdk.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class EllaToBorderDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.STROKE
        // Starting transparent with zero width keeps isEmpty true until a caller sets both color
        // and size.
        this.color = 0x00000000
        this.strokeWidth = 0f
    }

    var circle = false

    var color: Int
        set(value) {
            paint.color = value
        }
        get() {
            return paint.color
        }

    var size: Float
        set(value) {
            paint.strokeWidth = value
        }
        get() {
            return paint.strokeWidth
        }

    val isEmpty: Boolean
        get() = 0f >= size || color == 0x00000000

    override fun draw(canvas: Canvas) {
        if (isEmpty) {
            return
        }

        if (circle) {
            // A stroke is centred on its path, so each edge is inset by half the width to keep the
            // border inside bounds. For example, bounds 0..100 with size 4 give a path at 2..98,
            // and the ink covers 0..100.
            canvas.drawOval(
                bounds.left + size / 2f, bounds.top + size / 2f,
                bounds.right - size / 2f, bounds.bottom - size / 2f,
                paint
            )
        } else {
            canvas.drawRect(
                bounds.left + size / 2f, bounds.top + size / 2f,
                bounds.right - size / 2f, bounds.bottom - size / 2f,
                paint
            )
        }
    }
    /**
     * Alpha and color filters are ignored. Transparency comes only from the alpha of color.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}

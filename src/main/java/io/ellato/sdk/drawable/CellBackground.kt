/*
 * Draws a rounded cell border as a white outline stroke with a thinner colored stroke on top. The
 * top stroke's color follows the active flag: the theme accent color when true, the divider color
 * when false. Setting active sets color, which updates the paint and redraws. Alpha and color
 * filters have no effect.
 */
package io.ellato.sdk.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import io.ellato.sdk.R
import io.ellato.sdk.extensions.getDp
import io.ellato.sdk.extensions.resolveColor

internal class CellBackground internal constructor(private val context: Context) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var color: Int = 0
        set(value) {
            field = value
            paint.color = value
            invalidateSelf()
        }

    var active: Boolean = false
        set(value) {
            field = value
            // The colors come from the theme of the context passed in, so the same flag can give
            // different colors under different themes.
            color = if (value) context.resolveColor(R.attr.sf_accentColor)
                    else context.resolveColor(R.attr.sf_dividerColor)
        }

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.getDp().toFloat()
        outlinePaint.color = 0xFFFFFFFF.toInt()
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.isDither = true
        outlinePaint.strokeWidth = 1.2f.getDp()
        // Goes through the setter so the divider color reaches the paint at once; the field's
        // default value alone would not.
        active = false
    }

    override fun draw(canvas: Canvas) {
        // Each stroke is inset by half its width so the whole line stays inside bounds. A 1.2dp
        // outline at density 2 is 2.4 px wide, so the inset is 1.2 px.
        canvas.drawRoundRect(bounds.left + outlinePaint.strokeWidth / 2f, bounds.top + outlinePaint.strokeWidth / 2f,
                bounds.right - outlinePaint.strokeWidth / 2f, bounds.bottom - outlinePaint.strokeWidth / 2f, radius, radius, outlinePaint)
        // The colored stroke is drawn second, so it covers the white outline where they overlap.
        canvas.drawRoundRect(bounds.left + paint.strokeWidth / 2f, bounds.top + paint.strokeWidth / 2f,
                bounds.right - paint.strokeWidth / 2f, bounds.bottom - paint.strokeWidth / 2f, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        // Do Nothing
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Do Nothing
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    companion object {
        /**
         * All instances share one radius, fixed from system density when the class loads: 32 px at
         * density 2.
         */
        private val radius = 16.getDp().toFloat()
    }
}

/*
 * Draws one color swatch as a filled circle inset by a fixed padding, plus a ring in the same
 * color when it is selected. setColor stores both the color and the selected flag on the paints,
 * then invalidates so that onDraw repaints with them. The view is kept square by measuring both
 * sides from the width spec.
 */
package io.ellato.sdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import io.ellato.sdk.extensions.getDp

class ColorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attributeSet, defStyle) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var active: Boolean = false

    init {
        activePaint.style = Paint.Style.STROKE

        // The stroke width also serves as the ring's inset in onDraw. The 2dp stroke, centered on
        // an oval inset 2dp, covers roughly 1dp to 3dp from the edge, which stays clear of the
        // fill that starts at 6dp.
        activePaint.strokeWidth = 2f.getDp()
    }

    fun setColor(color: Int, selected: Boolean) {
        active = selected

        paint.color = color
        activePaint.color = color

        invalidate()
    }

    // Keeps the view square: the height follows the width spec
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawOval(
            padding, padding,
            measuredWidth.toFloat() - padding, measuredHeight.toFloat() - padding,
            paint
        )

        if (active) {
            canvas.drawOval(
                activePaint.strokeWidth, activePaint.strokeWidth,
                measuredWidth.toFloat() - activePaint.strokeWidth,
                measuredHeight.toFloat() - activePaint.strokeWidth,
                activePaint
            )
        }
    }

    /**
     * Returning false tells the framework the draws never overlap, so it can skip an offscreen
     * layer when the view's alpha is below one.
     */
    override fun hasOverlappingRendering() = false

    companion object {
        /**
         * Shared by every instance and computed once via getDp(6f).
         */
        private val padding = 6f.getDp()
    }

}

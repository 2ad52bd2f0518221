/*
 * Draws a round colour swatch inset from the view edges, plus an outline ring in the same colour
 * when it is marked selected; setColor updates both paints and redraws.
 */
package io.ellato.sdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import io.ellato.sdk.extensions.getDp

internal class SFColorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        private val padding = 6f.getDp()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var active = false

    init {
        activePaint.style = Paint.Style.STROKE
        activePaint.strokeWidth = 2f.getDp()
    }

    /**
     * The fill and the ring never overlap: the ring spans about 1–3 dp in from the edge, and the
     * fill starts at 6 dp. Alpha can therefore be applied without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    fun setColor(color: Int, selected: Boolean) {
        active = selected
        paint.color = color
        activePaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawOval(padding, padding, measuredWidth - padding, measuredHeight - padding, paint)
        if (active) {
            // Insetting by the stroke width keeps the centred stroke inside the view bounds and
            // leaves a gap between the ring and the fill.
            canvas.drawOval(activePaint.strokeWidth, activePaint.strokeWidth, measuredWidth - activePaint.strokeWidth, measuredHeight - activePaint.strokeWidth, activePaint)
        }
    }

    // Uses the width spec for both dimensions to keep the view square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}

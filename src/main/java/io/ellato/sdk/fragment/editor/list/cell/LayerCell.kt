/*
 * Draws a layer preview as two stacked EllaToDrawable renders, the previous one behind and the new
 * one in front, plus a CellBackground frame on top. setLayers is where each change enters: it
 * moves the last layers to the back drawable and puts the new ones in the front, which may fade
 * in. reset empties both renders. All three drawables have this view as their callback, and
 * verifyDrawable accepts them, so their invalidations redraw the cell. Window attach and detach
 * are passed on to both renders.
 */
package io.ellato.sdk.fragment.editor.list.cell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.drawable.CellBackground
import io.ellato.sdk.drawable.EllaToDrawable

/**
 * A layer preview cell. Like OldClothView it keeps the previous render behind the new one until
 * that arrives (unless clearPrev); the renders are drawn in a renderSizeFixedX-wide space through
 * drawMatrix, scaled to the cell, inside a CellBackground frame that shows the active state.
 */
class LayerCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * This is the coordinate space the renders are drawn in. onDraw scales it to the view's width,
     * so a cell 186 px wide draws at a scale of 0.5.
     */
    companion object {
        const val renderSizeFixedX = 372
    }

    /**
     * This render stays behind the front one. It shows the previous layers until the new render
     * covers it.
     */
    private val backDrawable = EllaToDrawable(context).apply {
        callback = this@LayerCell
        size = renderSizeFixedX
        clip = false
    }
    private val frontDrawable = EllaToDrawable(context).apply {
        callback = this@LayerCell
        size = renderSizeFixedX
    }
    /**
     * The frame is drawn in view pixels, not in the render space. Its bounds come from
     * onSizeChanged.
     */
    private val frame = CellBackground(context).apply { callback = this@LayerCell }

    /**
     * This matrix is applied inside the 372-unit space, after the scale to the cell width, so its
     * translations are in render units.
     */
    val drawMatrix = Matrix()

    /**
     * When true, each setLayers empties the back render, so nothing old shows while the new render
     * loads.
     */
    var clearPrev = false

    private var layers: Layers? = null

    /**
     * The bounds stay 372 square for the life of the view. setRenderOriginalSize changes only the
     * size the drawables render at.
     */
    init {
        backDrawable.setBounds(0, 0, renderSizeFixedX, renderSizeFixedX)
        frontDrawable.setBounds(0, 0, renderSizeFixedX, renderSizeFixedX)
    }

    fun reset() {
        layers = null
        backDrawable.setLayers(null)
        frontDrawable.setLayers(null)
    }

    fun setRenderOriginalSize(size: Int) {
        backDrawable.size = size
        frontDrawable.size = size
    }

    /**
     * Equal layers return early, so a rebind with unchanged layers does not restart the fade. On
     * the first call layers is null, so the back gets the same layers as the front. Later calls
     * give the back the previous layers.
     */
    fun setLayers(value: Layers, fade: Boolean) {
        if (layers == value) return
        backDrawable.setLayers(if (clearPrev) null else layers ?: value)
        // A duration of 0 shows the new render at once.
        frontDrawable.fadeDuration = if (fade) EllaTo.DefaultDurationFade else 0f
        layers = value
        frontDrawable.setLayers(value)
    }

    fun setActive(active: Boolean) {
        frame.active = active
    }

    /**
     * save and restoreToCount keep the scale and the matrix off the frame. The front render is
     * drawn after the back, so it lies on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val saveCount = canvas.save()
        val scale = width / renderSizeFixedX.toFloat()
        canvas.scale(scale, scale)
        canvas.concat(drawMatrix)
        backDrawable.draw(canvas)
        frontDrawable.draw(canvas)
        canvas.restoreToCount(saveCount)
        frame.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        frame.setBounds(0, 0, w, h)
    }

    // Square: the height follows the width spec.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Accepting the three drawables lets their invalidateSelf calls reach this view and redraw it.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return who == backDrawable || who == frontDrawable || who == frame || super.verifyDrawable(who)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        backDrawable.onDetach()
        frontDrawable.onDetach()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        backDrawable.onAttach()
        frontDrawable.onAttach()
    }
}

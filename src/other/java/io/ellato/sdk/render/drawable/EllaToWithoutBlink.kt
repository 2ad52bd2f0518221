/*
 * Swaps rendered images without flashing. Each submitRequest adds an EllaToDrawable child for the
 * request, or moves a ready child with the same key to the end. draw paints every child in list
 * order until the newest child is ready and done fading; then the older children are cancelled and
 * dropped. A shared shimmer is drawn underneath until the first draw that finds a ready child, and
 * a border is always drawn on top. Child invalidation and scheduling are forwarded to this
 * drawable's own callback, so animations advance only while a host is attached.
 */
package io.ellato.sdk.render.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import io.ellato.sdk.render.RenderRequest

class EllaToWithoutBlink(private val context: Context) : Drawable(), Drawable.Callback {

    private val drawables: ArrayList<EllaToDrawable> = arrayListOf()
    private val shimmerDrawable: ShimmerDrawable = ShimmerDrawable()
    private var borderDrawable: BorderDrawable = BorderDrawable()
    /**
     * Stays true until a draw finds a ready child; reset sets it back.
     */
    private var drawShimmerOrPlaceholder = true

    var fadeDuration: Float = 0f
        set(value) {
            field = value
            // The new duration also applies to existing children, and new children copy it in
            // createDrawable.
            drawables.forEach { it.args.fadeDuration = value }
        }
    var shimmer: Boolean = true

    init {
        shimmerDrawable.callback = this
    }

    fun isReady(): Boolean {
        return drawables.all { it.isReady() }
    }

    fun isRunningFadeAnimation(): Boolean {
        return drawables.all { it.isRunningFadeAnimation() }
    }

    fun reset() {
        clearDrawables()
        lastRequestKey = null
        drawShimmerOrPlaceholder = true
        shimmerDrawable.callback = this
        invalidateSelf()
    }

    private fun createDrawable(request: RenderRequest, callback: (() -> Unit)? = null) {
        val requestKey = request.key
        // Repeating the last submitted key does nothing.
        if(lastRequestKey == requestKey) return

        lastRequestKey = requestKey
        val readyDrawable = drawables.firstOrNull { it.lastRequestKey == requestKey }

        if (drawables.isNotEmpty()) {
            // Pending children are cancelled, but ready ones stay, so the old image keeps showing
            // while the new one loads.
            clearNonReadyDrawable()
        }
        shimmerDrawable.shape = request.shape
        // A ready child for this key is moved to the end of the list, so draw treats it as the
        // newest.
        readyDrawable?.let(drawables::remove)
        if(readyDrawable == null) {
            val drawable = EllaToDrawable(context).apply {
                this.callback = this@EllaToWithoutBlink
                setBounds(this@EllaToWithoutBlink.bounds)
                // Children get no shimmer of their own, because this drawable draws the single
                // shared one.
                args.shimmer = false
                args.fadeDuration = this@EllaToWithoutBlink.fadeDuration
                submitRequest(request, callback)
            }
            drawables.add(drawable)

        } else {

            readyDrawable.apply {
                this.callback = this@EllaToWithoutBlink
                startFadeAnimation()
            }
            drawables.add(readyDrawable)
        }
    }

    fun submitRequest(request: RenderRequest, callback: (() -> Unit)? = null) {
        createDrawable(request, callback)
    }

    override fun draw(canvas: Canvas) {
        if (drawShimmerOrPlaceholder && shimmer) {
            shimmerDrawable.draw(canvas)
        }
        val lastReadyIndex = drawables.indexOfLast { it.isReady() }
        if (0 > lastReadyIndex) return
        val lastReadyDrawable = drawables[lastReadyIndex]
        // Older children are discarded only once the newest child is ready and has finished
        // fading. For example, with [A ready, B loading], both are drawn each frame; once B is
        // ready and not fading, only B remains.
        if (lastReadyIndex == drawables.size-1 && !lastReadyDrawable.isRunningFadeAnimation()) {
            lastReadyDrawable.draw(canvas)
            clearDrawables()
            // clearDrawables nulls every child's callback, including the kept one's, so the
            // callback is restored here.
            lastReadyDrawable.callback = this
            drawables.add(lastReadyDrawable)
        } else {
            drawables.forEach { it.draw(canvas) }
        }
        if(drawShimmerOrPlaceholder) {
            // Detaching the shimmer's callback stops its invalidations from redrawing this
            // drawable once it is hidden.
            shimmerDrawable.callback = null
            drawShimmerOrPlaceholder = false
        }
        borderDrawable.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        drawables.forEach { it.alpha = alpha }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawables.forEach {
            it.colorFilter = colorFilter
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun getColorFilter(): Nothing? = null

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        borderDrawable.setBounds(bounds)
        shimmerDrawable.setBounds(bounds)
        drawables.forEach {
            it.setBounds(bounds)
        }
    }

    private fun clearDrawables() {
        drawables.forEach {
            it.callback = null
            it.cancel()
        }
        drawables.clear()
    }

    private fun clearNonReadyDrawable() {
        val iterator = drawables.listIterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            if (!it.isReady()) {
                it.cancel()
                iterator.remove()
            }
        }
    }
    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }

    fun setBorder(color: Int, size: Float) {
        borderDrawable.color = color
        borderDrawable.size = size
    }

    /**
     * Key of the latest submitted request; reset() clears it, so the same key renders again.
     */
    private var lastRequestKey: String? = null
}

/*
 * Renders a square avatar scene: a blurred, fading background drawn through a parallax matrix,
 * with the face drawn on top from the layers that exclude the background. setLayers splits one
 * Layers value between the two drawables, and onSizeChanged lays them out. Sensor callbacks
 * rebuild the background matrix and redraw. Attach, detach and temporary detach callbacks start or
 * stop the sensor and notify both drawables together, so each attach has a matching detach.
 */
package io.ellato.sdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.drawable.EllaToDrawable
import io.ellato.sdk.drawable.EllaToFade
import io.ellato.sdk.utils.SensorParallax
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MainView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attributeSet, defStyle) {

    /**
     * Recomputed from resources on every read; abs keeps the margin non-negative even if the
     * dimension is negative.
     */
    private val overMargin get() = abs(context.resources.getDimension(R.dimen.over_main_margin)).toInt()

    private val backgroundDrawable = EllaToFade(context).apply {
        setFadeDuration(100f)
        setBlur(true)
        setCallback(this@MainView)
        setPartial(true)
        setSize(512)
        setPlaceholderType(EllaToDrawable.PlaceholderType.None)
    }

    private val backgroundMatrix = Matrix()

    private val faceDrawable = EllaToDrawable(context).apply {
        setCallback(this@MainView)
        setClip(false)
        setPartial(true)
        setSize(512)
        setPlaceholderType(EllaToDrawable.PlaceholderType.None)
    }

    private var layers: Layers? = null

    fun setLayers(value: Layers?) {
        // An equal value returns early so the drawables are not reset; null clears the layers of
        // both drawables.
        if (value == layers) return

        layers = value

        backgroundDrawable.setLayers(value?.getBackgroundLayers())
        faceDrawable.setLayers(value?.withoutBackground())
    }

    fun getLayers(): Layers? = layers

    // Shifts the slightly enlarged background by the sensor offset, clamped to its overflow
    private val sensorParallax = SensorParallax(context) { x, y ->
        val bounds = backgroundDrawable.bounds
        // The full scaled width: for width 1000 it is 1050, so baseMin = 500 - 525 = -25, the
        // offset that centers the enlarged background.
        val scaledWidth = bounds.width() * SCALE_BACKGROUND
        val halfBounds = bounds.width() / 2f
        val baseMin = halfBounds - scaledWidth / 2f

        backgroundMatrix.reset()
        backgroundMatrix.preTranslate(baseMin, baseMin)
        backgroundMatrix.preScale(SCALE_BACKGROUND, SCALE_BACKGROUND)
        // Sensor offsets are clamped to [baseMin, 0], so the total shift stays between -50 and -25
        // for width 1000. That keeps the 1050-wide background covering 0..1000 at every offset.
        backgroundMatrix.postTranslate(
            min(0f, max(x, baseMin)),
            min(0f, max(y, baseMin))
        )

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Only the background goes through the parallax matrix; restoring the canvas before
        // drawing the face keeps the face unshifted.
        val save = canvas.save()
        canvas.concat(backgroundMatrix)

        backgroundDrawable.draw(canvas)

        canvas.restoreToCount(save)

        faceDrawable.draw(canvas)
    }

    private val Int.half get() = (this / 2f).toInt()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        backgroundDrawable.setBounds(0, 0, w, h)

        // The face is a square narrower than the view; width 1000 gives 714 (1000 / 1.4,
        // truncated).
        val stickerWidth = (w / SCALE_PERSONAGE).toInt()

        val left = w.half - stickerWidth.half
        // The face is centered horizontally, and its bottom sits overMargin above the view's
        // bottom. For example, with w = h = 1000 and overMargin 20: left = 500 - 357 = 143 and top
        // = 1000 - 20 - 714 = 266.
        val top = h - overMargin - stickerWidth

        faceDrawable.setBounds(
            left,
            top,
            left + stickerWidth,
            top + stickerWidth
        )
    }

    // Keeps the view square: the height follows the width spec
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * invalidateDrawable only redraws for drawables this returns true for. The background is asked
     * through its own verifyDrawable, and the face is matched by identity.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return backgroundDrawable.verifyDrawable(who) ||
                faceDrawable == who ||
                super.verifyDrawable(who)
    }

    override fun hasOverlappingRendering() = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stopping the sensor here ends parallax updates while the view is off the window.
        sensorParallax.stop()

        faceDrawable.onDetach()
        backgroundDrawable.onDetach()
    }

    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()

        // A temporary detach gets the same teardown as a full detach, keeping the drawables and
        // the sensor in step.
        sensorParallax.stop()

        faceDrawable.onDetach()
        backgroundDrawable.onDetach()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        sensorParallax.start()

        faceDrawable.onAttach()
        backgroundDrawable.onAttach()
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()

        // Mirrors onAttachedToWindow so a temporary detach is fully undone.
        sensorParallax.start()

        faceDrawable.onAttach()
        backgroundDrawable.onAttach()
    }

    companion object {
        /**
         * The face width is the view width divided by this; the background is scaled up by 1.05.
         */
        private const val SCALE_PERSONAGE = 1.4f
        private const val SCALE_BACKGROUND = 1.05f
    }

}

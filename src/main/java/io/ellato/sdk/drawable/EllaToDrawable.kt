/*
 * Layers a sticker image over a placeholder and a background fill, then draws a border on top.
 * setLayers builds a render request from the current flags and sends it through
 * EllaTo.action. When the result with the latest key arrives, it is wrapped in a
 * BitmapDrawable and faded in by the invalidations that draw keeps scheduling. The shimmer and
 * color children report to this class as their Drawable.Callback, and their invalidations and
 * scheduling are forwarded to this drawable's own host. The render flags are read only inside
 * setLayers, so they must be set before it is called.
 */
package io.ellato.sdk.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.Log

import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.StickerPhantom
import io.ellato.sdk.extensions.safeDraw
import io.ellato.sdk.render.processor.PostProcessor
import io.ellato.sdk.render.processor.PostProcessorBlur
import io.ellato.sdk.render.processor.PostProcessorCircle

class EllaToDrawable(
    private val context: Context
) : Drawable(), Drawable.Callback {
    enum class PlaceholderType {
        None,
        Phantom,
        Fill
    }

    /**
     * Fade length in milliseconds. With 160, a frame drawn 80 ms after the result arrived gets
     * alpha (255 * 0.5).toInt() = 127.
     */
    var fadeDuration = 160f
    private val colorDrawable = EllaToColorDrawable()
    private val borderDrawable = EllaToBorderDrawable()
    private val placeholderDrawable = ShimmerDrawable(context)

    var size: Int = 0
    /**
     * Passes the value to all three child drawables. setLayers also reads it to add the circle
     * post-processor.
     */
    var circle = false
        set(value) {
            field = value
            placeholderDrawable.circle = value
            colorDrawable.circle = value
            borderDrawable.circle = value
        }
    /**
     * When false, replacing existing layers keeps the old bitmap on screen until the new one
     * arrives. The fade is then skipped.
     */
    var clip = true
    var partial = false
    var blur = false
    var outline = false
    var placeholderType = PlaceholderType.Fill

    var backgroundColor
        get() = colorDrawable.color
        set(value) {
            colorDrawable.color = value
        }

    /**
     * Stays false while the fade-in runs, so the placeholder keeps drawing beneath the fading
     * bitmap.
     */
    val isReady: Boolean
        get() = bitmapDrawable != null && bitmapDrawable!!.bitmap != null && !animating

    @Deprecated("Use isReady var", replaceWith = ReplaceWith("isReady"))
    val isFullDisplay: Boolean
        get() = isReady

    private var currentLayers: Layers? = null
    private var bitmapDrawable: BitmapDrawable? = null

    private var isAttached: Boolean = false
    private var startTimeMillis: Long = 0L
    private var animating: Boolean = false
    private val postProcessors = ArrayList<PostProcessor>()

    init {
        placeholderDrawable.callback = this
        colorDrawable.callback = this
    }

    override fun draw(canvas: Canvas) {
        // The drawing order is placeholder, background color, bitmap, border. Each one paints over
        // the ones before it.
        if (placeholderType != PlaceholderType.None) {
            if (!isReady) {
                placeholderDrawable.draw(canvas)
            }
        }
        colorDrawable.draw(canvas)
        // With no bitmap yet, the border is not drawn either.
        val finalDrawable = bitmapDrawable ?: return

        if (animating) {
            val normalized = (SystemClock.uptimeMillis() - startTimeMillis) / fadeDuration
            // Once the fade is complete, alpha is pinned to 255 and one final redraw is requested.
            // After that, animating stays false and no further redraws are requested.
            if (normalized >= 1) {
                animating = false
                finalDrawable.alpha = 255
                invalidateSelf()
            } else {
                finalDrawable.alpha = (0xFF * normalized).toInt()
            }
        }
        finalDrawable.safeDraw(canvas)
        borderDrawable.draw(canvas)
        // Requests the next frame for as long as the fade is running.
        if (animating) {
            invalidateSelf()
        }
    }

    /**
     * Equal processors are added only once. Processors stay in the list for every later render.
     */
    fun addPostProcessor(postProcessor: PostProcessor) {
        if (!postProcessors.contains(postProcessor)) {
            postProcessors.add(postProcessor)
        }
    }

    fun setLayers(layers: Layers?, callback: (() -> Unit)? = null) {
        // Relies on the equality of Layers. Setting equal layers again starts no render.
        if (currentLayers == layers) {
            return
        }
        // fadeDuration is set to 0 here and stays 0 for every later fade of this instance.
        if (!clip && currentLayers != null) {
            fadeDuration = 0f
            currentLayers = layers
        } else {
            // Dropping the bitmap lets the placeholder show until the new render arrives.
            bitmapDrawable = null
            currentLayers = layers
            invalidateSelf()
        }
        // Null layers end here, after the bitmap has been cleared when clip is true or nothing was
        // set before.
        layers ?: return
        if (placeholderType == PlaceholderType.Phantom) {
            placeholderDrawable.setDrawableResId(
                StickerPhantom.getResId(context, layers.stickerType))
        }
        val render = EllaTo.render(layers).apply {
            if (size > 0) {
                size(size)
            } else {
                // Falls back to the current bounds width, which is 0 if bounds have not been set
                // yet.
                size(bounds.width())
            }
            placeholderDrawable.circle = circle
            if (circle) {
                postProcessors(PostProcessorCircle.INSTANCE)
            }
            if (blur) {
                postProcessors(PostProcessorBlur(0.5f, 3))
            }
            // Processors added through addPostProcessor run after the built-in circle and blur
            // processors.
            postProcessors.forEach { postProcessors(it) }
            if (outline) {
                outline()
            }
            if (partial) {
                partial()
            }
        }
        val action = render.action()
        // The key is captured now, so the callback can tell whether its result belongs to this
        // request.
        val key = action.key()
        EllaTo.action(context, action) { result ->
            // Ignore results of renders that were replaced by newer layers
            if (key == result.key) {
                Log.d("RenderWebView", "time: ${result.time}")
                // The fade clock starts when the result arrives, not when the request was made.
                startTimeMillis = SystemClock.uptimeMillis()
                animating = true
                bitmapDrawable =
                    BitmapDrawable(context.resources, result.bitmap)
                bitmapDrawable?.bounds = bounds
                callback?.invoke()
                invalidateSelf()
            }
        }
    }

    /**
     * Keeps every child aligned to the same rectangle. The bitmap is also sized from bounds when
     * it arrives.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        bitmapDrawable?.setBounds(left, top, right, bottom)
        placeholderDrawable.setBounds(left, top, right, bottom)
        colorDrawable.setBounds(left, top, right, bottom)
        borderDrawable.setBounds(left, top, right, bottom)
    }

    /**
     * Only the bitmap takes this alpha, and a running fade overwrites it on each frame.
     */
    override fun setAlpha(alpha: Int) {
        bitmapDrawable?.alpha = alpha
    }

    override fun getAlpha(): Int {
        // Reports 0 while there is no bitmap.
        return bitmapDrawable?.alpha ?: 0
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Do not support
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java",
        ReplaceWith("bitmapDrawable?.opacity ?: PixelFormat.UNKNOWN", "android.graphics.PixelFormat")
    )
    override fun getOpacity(): Int {
        return bitmapDrawable?.opacity ?: PixelFormat.UNKNOWN
    }

    val layers get() = currentLayers

    fun onDetach() {
        isAttached = false
    }

    fun onAttach() {
        isAttached = true
    }

    /**
     * currentLayers is kept, so calling setLayers with the same layers afterwards returns early
     * and does not render again.
     */
    fun clear() {
        bitmapDrawable = null
        backgroundColor = Color.TRANSPARENT
        invalidateSelf()
    }

    fun setBorder(color: Int, size: Float) {
        borderDrawable.color = color
        borderDrawable.size = size
    }

    /**
     * Redraws this drawable whenever a child drawable invalidates itself.
     */
    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        scheduleSelf(what, time)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}

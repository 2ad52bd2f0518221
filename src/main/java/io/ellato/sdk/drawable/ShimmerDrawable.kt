/*
 * Draws an animated loading placeholder: a gray gradient that repeats horizontally and whose local
 * matrix shifts a little on every draw. The gradient can be multiplied with a tinted mask bitmap
 * so the shimmer shows only in the mask's shape. A mask is set directly through bitmapMask or
 * drawableMask, or by resource id; a resource is loaded on a background thread and applied on the
 * UI thread. Each draw ends by invalidating itself, so frames keep being requested.
 */
package io.ellato.sdk.drawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.SystemClock

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

import io.ellato.sdk.EllaTo
import io.ellato.sdk.extensions.getDp
import io.ellato.sdk.extensions.toBitmap

import kotlin.math.abs

class ShimmerDrawable(private val context: Context) : Drawable() {
    var circle = false

    var bitmapMask: Bitmap? = null
        set(value) {
            field = value
            if (value == null) {
                placeholderPaint.shader = placeholderGradient
            } else {
                // MULTIPLY keeps the mask's alpha, so transparent mask pixels stay transparent.
                // The mask is clamped horizontally and tiled vertically. This replaces any shader
                // installed by setDrawableResId.
                placeholderPaint.shader = ComposeShader(
                    placeholderGradient,
                    BitmapShader(value, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            invalidateSelf()
        }

    var drawableMask: Drawable? = null
        set(value) {
            field = value
            // The tint is applied to the passed drawable object itself before it is rasterised
            // with toBitmap(3f).
            bitmapMask = value?.apply {
                setTint(backgroundColor)
            }?.toBitmap(3f)
        }

    /**
     * The stops end at 0.36 and the last color holds up to 1.0. Each gradientWidth period is
     * therefore a highlight band over its first 36%, then flat background, repeated across the
     * width.
     */
    private val placeholderGradient = LinearGradient(
        0f, 0f, gradientWidth.toFloat(), 0f,
        intArrayOf(
            backgroundColor,
            shimmerColor,
            backgroundColor,
        ),
        floatArrayOf(
            0.0f,
            0.18f,
            0.36f,
        ),
        Shader.TileMode.REPEAT
    )

    private val placeholderPaint = Paint().apply {
        this.color = backgroundColor
        this.shader = placeholderGradient
    }

    private val placeholderMatrix = Matrix()

    private var lastUpdateTime = SystemClock.elapsedRealtime()
    private var totalTranslation = 0f

    fun setDrawableResId(@DrawableRes resId: Int) {
        // This loads the resource off the UI thread and swaps the shader on the UI thread. It
        // leaves bitmapMask and drawableMask unchanged, and whichever of these setters posts last
        // decides the shader.
        EllaTo.postBackground {
            val bitmapShader = getBitmapShader(resId)
            EllaTo.postUI {
                if (bitmapShader == null) {
                    placeholderPaint.shader = placeholderGradient
                } else {
                    placeholderPaint.shader = ComposeShader(
                        placeholderGradient,
                        bitmapShader,
                        PorterDuff.Mode.MULTIPLY
                    )
                }
            }
        }
    }

    private fun getBitmapShader(@DrawableRes resId: Int): BitmapShader? {
        // Any failure looking up the resource yields null, which falls back to the plain gradient.
        val drawable = runCatching {
            AppCompatResources.getDrawable(context, resId)
        }.getOrNull() ?: return null

        drawable.setTint(backgroundColor)
        val bitmap = drawable.toBitmap(3f) ?: return null
        return BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT)
    }

    override fun draw(canvas: Canvas) {
        val newUpdateTime = SystemClock.elapsedRealtime()

        // Cap the frame step so the shimmer doesn't jump after a pause
        var dt = abs(lastUpdateTime - newUpdateTime)
        // The step is capped, so no frame advances by more than 17 ms. At 16 ms per frame the band
        // moves 16 × W / 1800 px, which is one full W every 1.8 s of frames.
        if (dt > 17) {
            dt = 16
        }
        lastUpdateTime = newUpdateTime
        totalTranslation += dt * gradientWidth / 1800.0f
        // Wrapping at twice the period is seamless because the gradient repeats every W, and it
        // keeps the offset bounded.
        while (totalTranslation >= gradientWidth * 2) {
            totalTranslation -= gradientWidth * 2
        }
        placeholderMatrix.setTranslate(totalTranslation, 0f)
        // Only the gradient's local matrix moves. The composed mask shader keeps its own position,
        // so the highlight slides across a still shape.
        placeholderGradient.setLocalMatrix(placeholderMatrix)
        if (circle) {
            canvas.drawOval(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), placeholderPaint)
        } else {
            canvas.drawRect(bounds, placeholderPaint)
        }
        // Invalidating here requests the next frame, so the animation runs for as long as the
        // drawable is drawn.
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    companion object {
        private const val backgroundColor = 0xFFDFDFDF.toInt()
        private const val shimmerColor = 0xFFF1F1F1.toInt()

        /**
         * This is computed once, when the companion object is first loaded.
         */
        private val gradientWidth = 500.getDp()
    }

}

/*
 * Crops a bitmap to its largest centred square. It then paints that square through a clamped
 * shader as a circle on a new ARGB_8888 bitmap, and recycles both the input and the intermediate
 * crop.
 */
package io.ellato.sdk.render.processor

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import io.ellato.sdk.render.RenderShape

class PostProcessorCircle : ShapePostProcessor {

    override fun transform(source: Bitmap): Bitmap {
        // The square side is the shorter edge. For example, 400x300 gives an x offset of
        // 200-150=50 and a 300x300 crop.
        val croppedBitmap = if(source.width > source.height) {
            Bitmap.createBitmap(source, (source.width / 2) - (source.height / 2), 0, source.height, source.height)
        } else {
            Bitmap.createBitmap(source, 0, (source.height / 2) - (source.width / 2), source.width, source.width)
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        return Bitmap.createBitmap(croppedBitmap.width, croppedBitmap.height, Bitmap.Config.ARGB_8888).apply {
            // The radius is half the square side, so the circle touches all four edges and the
            // corners stay transparent.
            Canvas(this).drawCircle(croppedBitmap.width / 2f, croppedBitmap.height / 2f, croppedBitmap.width / 2f, paint)
        }.apply {
            // Callers must not use the source bitmap after transform returns.
            source.recycle()
            croppedBitmap.recycle()
        }
    }

    override val shape: RenderShape
        get() = RenderShape.Circle

    override fun key(): String {
        return "circle"
    }

    companion object {
        val INSTANCE = PostProcessorCircle()
    }
}

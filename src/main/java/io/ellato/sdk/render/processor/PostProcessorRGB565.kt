/*
 * Converts a bitmap to opaque RGB_565 by drawing it over white, so transparency becomes white,
 * then copying it into the 16-bit config. Input already in RGB_565 is returned unchanged;
 * otherwise the source and the intermediate bitmap are recycled.
 */
package io.ellato.sdk.render.processor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix

class PostProcessorRGB565 : PostProcessor {

    override fun transform(source: Bitmap): Bitmap {
        if(source.config == Bitmap.Config.RGB_565) return source
        val bitmap = Bitmap.createBitmap(source.width, source.height, source.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(source, Matrix(), null)
        return bitmap.copy(Bitmap.Config.RGB_565, true).apply {
            bitmap.recycle()
            source.recycle()
        }
    }

    override fun key(): String {
        return "rgb565"
    }

    companion object {
        val INSTANCE = PostProcessorRGB565()
    }
}

package io.ellato.sdk.render.processor

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Blurs at a reduced size: the source is scaled by scale, box-blurred with radius (in pixels of
 * the reduced bitmap) and scaled back to its own size. The source is recycled.
 */
data class PostProcessorBlur(val scale: Float, val radius: Int) : PostProcessor {

    override fun transform(source: Bitmap): Bitmap {
        val width = max(1, (source.width * scale).roundToInt())
        val height = max(1, (source.height * scale).roundToInt())
        val small = Bitmap.createScaledBitmap(source, width, height, true)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        boxBlur(pixels, width, height, 1, width)
        boxBlur(pixels, height, width, width, 1)
        val blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        val result = Bitmap.createScaledBitmap(blurred, source.width, source.height, true)
        if (small !== source) small.recycle()
        if (blurred !== result) blurred.recycle()
        source.recycle()
        return result
    }

    /**
     * One pass along lines of length pixels: step moves along a line, lineStep to the next line.
     */
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        if (radius <= 0) return
        val line = IntArray(length)
        for (l in 0 until lines) {
            val start = l * lineStep
            for (i in 0 until length) line[i] = pixels[start + i * step]
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                val from = max(0, i - radius)
                val to = minOf(length - 1, i + radius)
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24
                    r += (c shr 16) and 0xFF
                    g += (c shr 8) and 0xFF
                    b += c and 0xFF
                }
                val n = to - from + 1
                pixels[start + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }

    override fun key(): String {
        return "blur($scale,$radius)"
    }
}

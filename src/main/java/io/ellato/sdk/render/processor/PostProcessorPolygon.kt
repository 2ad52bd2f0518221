/*
 * Clips a bitmap to a hexagon with rounded corners. The bitmap serves as a clamped shader, and a
 * six-point path centred in the bitmap is filled with it. Corner rounding comes from a
 * CornerPathEffect sized from the width. The output keeps the source dimensions in ARGB_8888, and
 * the source is recycled, so it must not be used afterwards.
 */
package io.ellato.sdk.render.processor

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import io.ellato.sdk.render.RenderShape
import kotlin.math.sqrt

class PostProcessorPolygon : ShapePostProcessor {

    override fun transform(source: Bitmap): Bitmap {

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The corner radius is width/6, so a 120-px-wide bitmap rounds its corners with radius 20.
        setPathEffect(paint, source.width.toFloat())

        val path = getPath(source.width.toFloat(), source.height.toFloat())

        val finalBitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalBitmap)

        canvas.drawPath(path, paint)

        source.recycle()

        return finalBitmap
    }

    override val shape: RenderShape
        get() = RenderShape.Polygon

    override fun key(): String {
        return "polygon"
    }

    companion object {
        val INSTANCE = PostProcessorPolygon()

        fun setPathEffect(paint: Paint, size: Float) {
            val radius = size / 6
            val pathEffect = CornerPathEffect(radius)
            paint.pathEffect = pathEffect
        }

        // Hexagon with vertical corners, inscribed in the bitmap height
        fun getPath(width: Float, height: Float): Path {
            // The circumradius is half the height, and the flat sides sit radius·√3/2 from the
            // centre. So a 100-px height gives radius 50 and x offsets of about 43.3.
            val length = height / 2
            val adjacentLength = length * sqrt(3f) / 2
            val startX: Float = width / 2
            val startY = height / 2
            val path = Path()

            path.moveTo(startX, startY + length) // move to a start point
            path.lineTo(startX - adjacentLength, startY + length / 2) // draw a line to another point
            path.lineTo(startX - adjacentLength, startY - length / 2)
            path.lineTo(startX, startY - length)
            path.lineTo(startX + adjacentLength, startY - length / 2)
            path.lineTo(startX + adjacentLength, startY + length / 2)
            path.close() // close your path
            return path
        }
    }
}

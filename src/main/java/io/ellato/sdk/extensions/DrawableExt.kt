/*
 * Skips drawing recycled bitmaps and renders any drawable into a new ARGB bitmap.
 */
package io.ellato.sdk.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

internal val BitmapDrawable.hasBitmap: Boolean
    get() = bitmap != null && !bitmap.isRecycled

internal fun BitmapDrawable.safeDraw(canvas: Canvas) {
    if (hasBitmap) {
        draw(canvas)
    }
}

internal fun Drawable.toBitmap(scale: Float = 1f): Bitmap? {
    // Scale multiplies the intrinsic size, and the result is truncated. A 24x24 drawable at 1.5
    // gives 36x36; a drawable with no intrinsic size (-1) gives null.
    val width = intrinsicWidth * scale
    val height = intrinsicHeight * scale
    // Both sides must be positive for a bitmap to be created
    return if (0 < width.toInt() && 0 < height.toInt()) {
        Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            // This overwrites the drawable's own bounds so it fills the bitmap.
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
        }
    } else null
}

/*
 * Decodes Base64 text into bytes or a Bitmap, and maps URL-style characters back to standard
 * Base64.
 */
package io.ellato.sdk.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

internal fun String.toBytes(): ByteArray {
    return Base64.decode(this, Base64.DEFAULT)
}

internal fun String.toBitmap(): Bitmap {
    val bytes = this.toBytes()
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

internal fun String.fixBase64(): String {
    // Maps '.', '_' and '-' to '=', '/' and '+'.
    return replace(".", "=").replace("_", "/").replace("-", "+")
}

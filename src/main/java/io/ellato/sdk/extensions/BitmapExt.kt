/*
 * Recycles a bitmap only when it is not already recycled.
 */
package io.ellato.sdk.extensions

import android.graphics.Bitmap

internal fun Bitmap.recycleSafe() {
    if (!isRecycled) {
        recycle()
    }
}

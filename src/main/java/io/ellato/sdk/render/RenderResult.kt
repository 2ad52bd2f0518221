/*
 * Bundles a rendered bitmap with its layers, request key and time.
 */
package io.ellato.sdk.render

import android.graphics.Bitmap

data class RenderResult(
    val bitmap: Bitmap,
    val layers: String,
    val key: String,
    val time: Long,
)

/*
 * A bitmap-to-bitmap transform contract where each implementation names itself with a string key.
 */
package io.ellato.sdk.render.processor

import android.graphics.Bitmap

sealed interface PostProcessor {

    fun transform(source: Bitmap): Bitmap

    fun key(): String
}

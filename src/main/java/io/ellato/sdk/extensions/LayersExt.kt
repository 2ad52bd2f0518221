/*
 * Extension helpers that render a Layers value through EllaTo with the memory cache turned off,
 * either as a Render builder or as suspend calls returning a base64 String or a Bitmap. The
 * suspend versions wrap the Render callbacks, so the coroutine waits until the loader answers.
 */
package io.ellato.sdk.extensions

import android.content.Context
import android.graphics.Bitmap
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.render.Render
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Outline and partial are applied only when true; leaving them false keeps the Render defaults.
 */
fun Layers.render(size: Int = 512, outline: Boolean = false, partial: Boolean = false): Render {
    return EllaTo.render(this)
            .apply {
                size(size)
                disableMemoryCache()

                if (outline) {
                    outline()
                }

                if (partial) {
                    partial()
                }
            }
}

suspend fun Layers.base64(
        context: Context,
        size: Int = 512,
        outline: Boolean = false,
        partial: Boolean = false
): String {
    // suspendCoroutine resumes once from the request callback; a second callback would make resume
    // throw, and no callback leaves the caller suspended.
    return suspendCoroutine { continuation ->
        this@base64.render(size, outline, partial)
                .request(context) {
                    continuation.resume(it)
                }
    }
}

suspend fun Layers.bitmap(
        context: Context,
        size: Int = 512,
        outline: Boolean = false,
        partial: Boolean = false
): Bitmap {
    return suspendCoroutine { continuation ->
        this@bitmap.render(size, outline, partial)
                .into(context) {
                    continuation.resume(it)
                }
    }
}

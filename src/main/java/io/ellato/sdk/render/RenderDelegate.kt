/*
 * Receives a finished render's request id and base64 image data.
 */
package io.ellato.sdk.render

internal interface RenderDelegate {
    fun onRenderReady(requestId: Int, base64: String)
}

/*
 * A callback that receives a finished image as a base64 string.
 */
package io.ellato.sdk.render

internal interface OnImageReadyListener {
    fun invoke(base64: String)
}

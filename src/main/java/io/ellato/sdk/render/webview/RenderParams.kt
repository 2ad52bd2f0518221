/*
 * Produces a JSON string of two render flags through toString, adding a key only when its flag is
 * true, so all-false yields {}.
 */
package io.ellato.sdk.render.webview

import org.json.JSONObject

internal data class RenderParams(
    val partial: Boolean,
    val outline: Boolean
) {
    override fun toString(): String {
        return toJSON().toString()
    }

    private fun toJSON(): JSONObject {
        return JSONObject().apply {
            if (partial) put("partial", true)
            if (outline) put("outline", true)
        }
    }
}

/*
 * Serializes push registration fields to JSON; platform is "android" unless the caller passes
 * another value.
 */
package io.ellato.sdk.data

import org.json.JSONObject

data class PushData(val area: String, val platform: String = "android", val token: String) {

    fun toJSON() = JSONObject().apply {
        put("push_area", area)
        put("push_platform", platform)
        put("push_token", token)
    }
}

/*
 * Stores JSONObjects in preferences as strings and parses them back.
 */
package io.ellato.sdk.extensions

import android.content.SharedPreferences
import org.json.JSONObject

internal fun SharedPreferences.Editor.putJSON(key: String, json: JSONObject) {
    putString(key, json.toString())
}

internal fun SharedPreferences.getJSON(key: String): JSONObject? {
    val data = getString(key, null)
    // Missing, empty and unparseable values all return null, so callers cannot tell these cases
    // apart.
    if (data.isNullOrEmpty()) {
        return null
    }
    return try {
        JSONObject(data)
    } catch (t: Throwable) {
        null
    }
}

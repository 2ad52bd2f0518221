/*
 * Converts between JSONArray and String arrays, keeping element order.
 */
package io.ellato.sdk.extensions

import org.json.JSONArray

internal fun JSONArray?.asStringArray(): Array<String> {
    // A null or empty array gives an empty result; getString turns non-string elements into
    // strings.
    if (this == null || 0 == length()) {
        return arrayOf()
    }
    val list = ArrayList<String>()
    for (i in 0 until length()) {
        list.add(getString(i))
    }
    return list.toTypedArray()
}

internal fun Array<String>.asJSONArray(): JSONArray {
    val json = JSONArray()
    forEach { json.put(it) }
    return json
}

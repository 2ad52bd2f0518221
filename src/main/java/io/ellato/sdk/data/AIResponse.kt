/*
 * Builds an AIResponse from a JSON object or string, requiring model and defaulting the other
 * fields when they are absent.
 */
package io.ellato.sdk.data

import org.json.JSONArray
import org.json.JSONObject

data class AIResponse(
    val model: String,
    val woman: Int,
    val stickers: ArrayList<Int>,
    val v: Int
) : BaseData() {

    constructor(json: JSONObject) : this(
        model =  json.getString("model"),
        woman = json.optInt("woman", 0),
        stickers = parseStickersArray(json.optJSONArray("stickers")),
        v = json.optInt("v", 0)
    )

    constructor(data: String) : this(JSONObject(data))

    companion object {
        // Returns an empty list for a missing or empty array, and getInt throws if an element is
        // not an integer.
        private fun parseStickersArray(array: JSONArray?): ArrayList<Int> {
            val stickers = ArrayList<Int>()
            array ?: return stickers
            if (array.length() == 0) return stickers
            for (i in 0 until array.length()) {
                stickers.add(array.getInt(i))
            }
            return stickers
        }
    }
}

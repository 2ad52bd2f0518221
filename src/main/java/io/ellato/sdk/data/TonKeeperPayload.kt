/*
 * Turns JSON objects into immutable type/address pairs, singly through the JSON constructor or in
 * bulk through parseArray; getString throws JSONException when either key is missing.
 */
package io.ellato.sdk.data

import org.json.JSONArray
import org.json.JSONObject

data class TonKeeperPayload(val type: String, val address: String) {
    constructor(json: JSONObject) : this(
        json.getString("type"),
        json.getString("address")
    )

    companion object {
        fun parseArray(array: JSONArray?): Array<TonKeeperPayload> {
            val result = ArrayList<TonKeeperPayload>()
            // A null or empty array yields an empty result rather than an error.
            if(array == null || array.length() == 0) return result.toTypedArray()
            for(index in 0 until array.length()) {
                result.add(TonKeeperPayload(array.getJSONObject(index)))
            }
            return result.toTypedArray()
        }
    }


}

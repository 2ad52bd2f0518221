/*
 * Holds one mint status record parsed from JSON; status is required, while a missing id or address
 * becomes an empty string.
 */
package io.ellato.sdk.data

import org.json.JSONObject

class MintAvatarStatusData(val id: String, val status: String, val address: String) : BaseData() {

    companion object {
        const val StatusNew = "NEW"
        const val StatusPaid = "PAID"
        const val StatusSuccess = "SUCCESS"
    }

    constructor(json: JSONObject): this(
        json.optString("id"),
        json.getString("status"),
        json.optString("address", "")
    )

}

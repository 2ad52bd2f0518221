/*
 * Holds a new avatar's id, payment URL and status.
 */
package io.ellato.sdk.data

import org.json.JSONObject

data class MinAvatarNewData(
    val id: String,
    val paymentUrl: String,
    val status: String
) : BaseData() {
    /**
     * Throws JSONException if id, payment_url or status is missing.
     */
    constructor(json: JSONObject) : this(
        json.getString("id"),
        json.getString("payment_url"),
        json.getString("status")
    )

    override fun toString(): String {
        return "MinAvatarNewData(id=$id, paymentUrl=$paymentUrl, status=$status)"
    }


}

/*
 * Account balance, code, data and status, parsed from JSON or built directly.
 */
package io.ellato.sdk.tonapi.data

import org.json.JSONObject

data class AccountData(
    val balance: Long,
    val code: String,
    val data: String,
    val status: String,
) {
    /**
     * Any missing key throws JSONException.
     */
    constructor(json: JSONObject) : this(
        balance = json.getLong("balance"),
        code = json.getString("code"),
        data = json.getString("data"),
        status = json.getString("status"),
    )
}

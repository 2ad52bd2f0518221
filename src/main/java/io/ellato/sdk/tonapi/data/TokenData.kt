/*
 * Address and user token; the JSON parse reads the token from key user_token.
 */
package io.ellato.sdk.tonapi.data

import org.json.JSONObject

data class TokenData(
    val address: String,
    val userToken: String,
) {
    constructor(json: JSONObject) : this(
        address = json.getString("address"),
        userToken = json.getString("user_token"),
    )
}

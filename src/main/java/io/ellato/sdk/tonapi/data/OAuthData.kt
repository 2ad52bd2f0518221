/*
 * Lifetime, QR code link and sync session of an OAuth login, the type TonApiOAuth receives from
 * getOAuth, parsed from JSON.
 */
package io.ellato.sdk.tonapi.data

import org.json.JSONObject

data class OAuthData(
    val lifetime: Long,
    val qrCodeLink: String,
    val syncSession: String,
) {
    constructor(json: JSONObject) : this(
        lifetime = json.getLong("lifetime"),
        qrCodeLink = json.getString("qrCodeLink"),
        syncSession = json.getString("syncSession"),
    )
}

package io.ellato.sdk.data

import org.json.JSONObject

/**
 * Parsed from a JSON object holding a "client_id" string and a "payload" array.
 */
data class TonKeeperAuth(val clientId: String, val payload: Array<TonKeeperPayload>): BaseData() {

    constructor(json: JSONObject): this(
        json.getString("client_id"),
        TonKeeperPayload.parseArray(json.getJSONArray("payload")),
    )

    /**
     * This throws NoSuchElementException when the payload array is empty.
     */
    fun address() = payload.first().address
}

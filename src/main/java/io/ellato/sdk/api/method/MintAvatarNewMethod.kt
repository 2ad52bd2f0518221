/*
 * Starts a mint with a JSON POST to "mint/avatar/new" and wraps the reply in MinAvatarNewData.
 */
package io.ellato.sdk.api.method

import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.MinAvatarNewData
import io.ellato.sdk.data.PushData
import org.json.JSONObject

class MintAvatarNewMethod(
    layers: Layers,
    wallet: String,
    push: PushData?
): BaseMethod<MinAvatarNewData>("mint/avatar/new") {

    init {
        // The push fields, when given, form the base object. Layers and wallet are then put on top
        // and overwrite any keys with the same names.
        val body = push?.toJSON() ?: JSONObject()

        setJSON(body.put("layers", layers.value).put("wallet", wallet))
    }

    override fun onParse(json: JSONObject): MinAvatarNewData =
        MinAvatarNewData(json)
}

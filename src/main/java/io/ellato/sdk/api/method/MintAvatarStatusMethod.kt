/*
 * Looks up a mint by id with a GET on "mint/avatar/status" and wraps the reply in
 * MintAvatarStatusData.
 */
package io.ellato.sdk.api.method

import io.ellato.sdk.data.MintAvatarStatusData
import org.json.JSONObject

class MintAvatarStatusMethod(id: String): BaseMethod<MintAvatarStatusData>("mint/avatar/status") {

    init {
        addQuery("id", id)
    }

    override fun onParse(json: JSONObject): MintAvatarStatusData =
        MintAvatarStatusData(json)
}

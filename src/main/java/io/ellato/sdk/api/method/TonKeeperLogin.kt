/*
 * Sends a GET to "tonkeeper/login" with the login as a query parameter and wraps the reply in
 * TonKeeperAuth.
 */
package io.ellato.sdk.api.method

import io.ellato.sdk.data.TonKeeperAuth
import org.json.JSONObject

class TonKeeperLogin(tonLogin: String): BaseMethod<TonKeeperAuth>("tonkeeper/login") {

    init {
        // Only one trailing dot is removed, so "name.." becomes "name.".
        val login = tonLogin.removeSuffix(".")
        addQuery("tonlogin", login)
    }

    override fun onParse(json: JSONObject): TonKeeperAuth =
        TonKeeperAuth(json)

}

/*
 * Sends a GET to "tonkeeper/balance" with wallet as a query parameter and wraps the reply in
 * Balance.
 */
package io.ellato.sdk.api.method

import io.ellato.sdk.data.Balance
import org.json.JSONObject

class GetBalanceMethod(wallet: String): BaseMethod<Balance>("tonkeeper/balance") {

    init {
        addQuery("wallet", wallet)
    }

    override fun onParse(json: JSONObject): Balance =
        Balance(json)
}

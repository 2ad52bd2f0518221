/*
 * Keeps a user's link to tonapi.io in private SharedPreferences and makes authenticated HTTP calls
 * against that service. bindToken exchanges an auth token for an address and user token, and once
 * a non-empty user token is stored the client counts as linked, which balance and NFT lookups
 * require. Construction starts a background balance refresh for any saved address. Every request
 * carries the client key as a Bearer header and runs synchronously on the shared OkHttp client, so
 * each network call blocks its calling thread.
 */
package io.ellato.sdk.tonapi

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.content.edit

import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.EllaToApi
import io.ellato.sdk.data.AvatarNFTData
import io.ellato.sdk.tonapi.data.AccountData
import io.ellato.sdk.tonapi.data.OAuthData
import io.ellato.sdk.tonapi.data.TokenData

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

class TonApiClient internal constructor(
    private val context: Context,
    private val clientKey: String,
    private val returnUrl: String?
) {
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("tonapi", Context.MODE_PRIVATE)
    }

    var address: String?
        get() = prefs.getString(ADDRESS_KEY, null)
        set(value) = prefs.edit { putString(ADDRESS_KEY, value) }

    var userToken: String?
        get() = prefs.getString(USER_TOKEN_KEY, null)
        set(value) = prefs.edit { putString(USER_TOKEN_KEY, value) }

    /**
     * A null or empty token counts as unlinked.
     */
    val linked: Boolean
        get() = userToken?.isNotEmpty() == true

    /**
     * Reads 0 while unlinked, even if an old value is still stored.
     */
    var balance: Long
        get() = if (linked) prefs.getLong(BALANCE_KEY, 0L) else 0L
        set(value) = prefs.edit { putLong(BALANCE_KEY, value) }

    /**
     * Divides the stored integer by 1E9; for example, 2500000000 becomes 2.5f.
     */
    val readableBalance: Float
        get() = balance / 1E9f

    /**
     * returnUrl!! throws when both the argument and the constructor value are null.
     */
    fun newOAuth(returnUrl: String? = this.returnUrl) = TonApiOAuth(this, returnUrl!!)

    /**
     * Clears every key in the file, so address, token and balance go together and linked becomes
     * false.
     */
    fun logout() = prefs.edit { clear() }

    fun getNFTItems(collection: String): JSONArray {
        // Any failure, such as a network error or a missing nft_items key, yields an empty array
        // instead of an exception.
        if (!linked) return JSONArray()
        return try {
            // Asks only for the first page of up to 1000 items.
            val method = "v1/nft/searchItems" +
                    "?owner=$address" +
                    "&collection=$collection" +
                    "&include_on_sale=true" +
                    "&limit=1000" +
                    "&offset=0"
            request(method, false).getJSONArray("nft_items")
        } catch (_: Throwable) {
            JSONArray()
        }
    }

    @WorkerThread
    fun getNFTAvatars(collection: String): ArrayList<AvatarNFTData> {
        val result = arrayListOf<AvatarNFTData>()
        if (!linked) return result
        // If parsing throws partway, the items collected so far are returned without the reversal.
        try {
            val items = getNFTItems(collection)
            for (idx in 0 until items.length()) {
                val item = items.getJSONObject(idx)
                // Items that AvatarNFTData.parse rejects with null are skipped.
                val data = AvatarNFTData.parse(item) ?: continue
                result.add(data)
            }
            result.reverse()
        } catch (_: Throwable) { }
        return result
    }

    init {
        updateBalance()
    }

    private fun updateBalance() {
        // With no saved address, the stored balance stays as it is.
        val address = address ?: return
        EllaTo.launch {
            try {
                val accountData = getAccount(address)
                // Failures are swallowed, which leaves the previous balance in place.
                balance = accountData.balance
            } catch (_: Throwable) { }
        }
    }

    /**
     * The network call runs inside EllaTo.launch; address and token are saved only if the
     * exchange succeeds, and failures are dropped silently.
     */
    @UiThread
    fun bindToken(authToken: String) {
        EllaTo.launch {
            try {
                val tokenData = getToken(authToken)
                address = tokenData.address
                userToken = tokenData.userToken
            } catch (_: Throwable) { }
        }
    }

    private fun request(method: String, testnet: Boolean): JSONObject {
        // Every caller in this class passes false, so all requests go to tonapi.io.
        val endpoint = if (testnet) ENDPOINT_TESTNET else ENDPOINT
        val url = "$endpoint/$method"
        val request = Request.Builder()
            .url(url)
        request.header("Authorization", "Bearer $clientKey")
        val response = EllaToApi.client.newCall(request.build()).execute()
        // A null body throws, while text that is not a JSON object becomes an empty JSONObject, so
        // callers meet missing keys rather than a parse error; the HTTP status is not checked.
        val body = response.body ?: throw Throwable("body is empty")
        val string = body.string()
        return try {
            JSONObject(string)
        } catch (_: Throwable) {
            JSONObject()
        }
    }

    fun getOAuth(returnUrl: String): OAuthData {
        // The return URL is percent-encoded so it stays a single query value.
        val response = request("login?mobile_api=1&return_url=${Uri.encode(returnUrl)}", false)
        return OAuthData(response)
    }

    private fun getToken(authToken: String): TokenData {
        val method = "v1/oauth/getToken" +
                "?rate_limit=2000" +
                "&token_type=client" +
                "&auth_token=$authToken"
        val response = request(method, false)
        return TokenData(response)
    }

    private fun getAccount(address: String): AccountData {
        val method = "v1/blockchain/getAccount" +
                "?account=$address"
        val response = request(method, false)
        return AccountData(response)
    }

    class Builder(
        private val context: Context
    ) {
        /**
         * Defaults come from string resources; build() throws IllegalStateException on an empty
         * key, whether it came from resources or from setClientKey.
         */
        private var clientKey: String = context.getString(R.string.tonapi_client_key)
        private var returnUrl: String = context.getString(R.string.tonapi_return_url)

        fun setClientKey(clientKey: String) = this.also {
            this.clientKey = clientKey
        }

        fun setReturnUrl(returnUrl: String) = this.also {
            this.returnUrl = returnUrl
        }

        fun build(): TonApiClient {
            if (clientKey.isEmpty()) error("Cannot build client without key")
            return TonApiClient(
                context = context,
                clientKey = clientKey,
                returnUrl = returnUrl
            )
        }
    }

    companion object {
        private const val ENDPOINT = "https://tonapi.io"
        private const val ENDPOINT_TESTNET = "https://testnet.tonapi.io"

        private const val ADDRESS_KEY = "address"
        private const val USER_TOKEN_KEY = "user_token"
        private const val BALANCE_KEY = "balance"
    }
}

/*
 * Fetches OAuth login data when constructed and delivers it to callers: init stores
 * client.getOAuth's result in a state flow, and requestOAuth runs each callback on the main
 * dispatcher once that value is non-null; destroy cancels those collections.
 */
package io.ellato.sdk.tonapi

import android.content.Intent
import android.net.Uri

import io.ellato.sdk.EllaTo
import io.ellato.sdk.tonapi.data.OAuthData
import io.ellato.sdk.tonapi.result.TonApiResultContract

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest

class TonApiOAuth internal constructor(private val client: TonApiClient, private val returnUrl: String) {
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Stays null if the fetch throws, so callbacks then never run.
     */
    private val loginData = MutableStateFlow<OAuthData?>(null)

    init {
        EllaTo.launch {
            try {
                loginData.value = client.getOAuth(returnUrl)
            } catch (t: Throwable) {
                // Failures are ignored; loginData stays null
            }
        }
    }

    fun getResultContract(): TonApiResultContract {
        val uri = Uri.parse(returnUrl)
        return TonApiResultContract(uri)
    }

    fun requestOAuth(callback: (OAuthData) -> Unit) {
        // A state flow replays its current value, so a callback registered after the fetch still
        // receives it.
        loginData.mapLatest {
            it?.let(callback)
        }.launchIn(uiScope)
    }

    fun destroy() {
        uiScope.cancel()
    }

    companion object {
        val storeIntent: Intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=com.ton_keeper")
        }
    }
}

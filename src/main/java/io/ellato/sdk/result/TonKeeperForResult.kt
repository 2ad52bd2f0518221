/*
 * Opens the wallet package with a login request and turns its returning deep link into an
 * authentication call. createIntent builds the outgoing view intent. hasSupportIntent recognises
 * the reply by its host and path. parseResult takes the tonlogin query value and passes it to
 * EllaTo.authTonKeeper.
 */
package io.ellato.sdk.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.ellato.sdk.EllaTo
import io.ellato.sdk.intent.ActivityIntentResultContract

class TonKeeperForResult : ActivityIntentResultContract<Any?, Boolean>() {
    override fun createIntent(context: Context, input: Any?): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            setPackage(tonKeeperPackage)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The URI is tonKeeperUrl, then ton-login/, then authRequestPath. The input argument
            // is never read.
            data = Uri.parse("${tonKeeperUrl}ton-login/${authRequestPath}")
        }
    }

    override fun parseResult(intent: Intent): Boolean {
        // A reply without a tonlogin value gives false and triggers no authentication.
        val access = intent.data?.getQueryParameter(tonlogin) ?: return false
        EllaTo.authTonKeeper(access)
        return true
    }

    override fun hasSupportIntent(intent: Intent): Boolean {
        val data = intent.data ?: return false
        // A data URI with host avatar-sdk.example and path /api/tonkeeper/login concatenates to
        // exactly authResultPath. The scheme and any port are not compared.
        val path = data.host + data.path
        if (path != authResultPath) return false
        return data.getQueryParameter(tonlogin) != null
    }


    companion object {
        private const val tonKeeperPackage = "com.ton_keeper"
        private const val tonKeeperUrl = "https://app.tonkeeper.com/"
        private const val authRequestPath = "avatar-sdk.example/api/tonkeeper/authRequest"
        private const val authResultPath = "avatar-sdk.example/api/tonkeeper/login"
        private const val tonlogin = "tonlogin"
    }
}

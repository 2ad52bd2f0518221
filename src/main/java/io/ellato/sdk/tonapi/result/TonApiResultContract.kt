package io.ellato.sdk.tonapi.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.ellato.sdk.EllaTo
import io.ellato.sdk.intent.ActivityIntentResultContract
import io.ellato.sdk.tonapi.data.OAuthData

/**
 * Opens the TON API sign-in page and accepts the intent that comes back on the return URL with the
 * auth token, which links the wallet.
 */
class TonApiResultContract(private val uri: Uri) : ActivityIntentResultContract<OAuthData, String>() {

    override fun createIntent(context: Context, input: OAuthData?): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(input!!.qrCodeLink))
    }

    override fun parseResult(intent: Intent): String {
        val token = intent.data!!.getQueryParameter(AUTH_TOKEN)!!
        EllaTo.tonApiClient?.bindToken(token)
        return token
    }

    override fun hasSupportIntent(intent: Intent): Boolean {
        val data = intent.data ?: return false
        return data.scheme == uri.scheme && data.host == uri.host && data.path == uri.path &&
            !data.getQueryParameter(AUTH_TOKEN).isNullOrEmpty()
    }

    companion object {
        private const val AUTH_TOKEN = "auth_token"
    }
}

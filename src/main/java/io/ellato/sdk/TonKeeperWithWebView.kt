/*
 * Same launch-or-store flow as TonKeeper, but the auth intent opens a fixed OAuth login URL with
 * no package set. Any app or browser that handles the URL can open it.
 */
package io.ellato.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment

object TonKeeperWithWebView {
    const val appPackage = "com.ton_keeper"
    private const val tonKeeperUrl = "https://app.tonkeeper.com/"

    fun getStoreIntent(): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackage")
        }
    }

    fun getAuthIntent(scheme: String): Intent {
        // With no package set, startActivity only throws when nothing on the device resolves this
        // view intent. The store fallback in requestAuth is therefore reached only in that case.
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://tonapi.io/v1/oauth/login?returnUrl=ok://kek/ok&isMobile=1")
        }
    }

    fun isLinked(): Boolean {
        return EllaTo.tonKeeperClientId != null
    }

    fun requestAuth(fragment: Fragment, scheme: String = "https") {
        try {
            fragment.startActivity(getAuthIntent(scheme))
        } catch (e: Throwable) {
            fragment.startActivity(getStoreIntent())
        }
    }

    fun requestAuth(activity: Activity, scheme: String = "https") {
        try {
            activity.startActivity(getAuthIntent(scheme))
        } catch (e: Throwable) {
            activity.startActivity(getStoreIntent())
        }
    }

}

/*
 * Runs an OAuth login through TonApiOAuth. login asks it for request data and hands that data to a
 * launcher registered with the view. Any result moves the view to its next step, and onDestroy
 * releases the OAuth object.
 */
package io.ellato.sdk.fragment.connect

import io.ellato.sdk.EllaTo
import io.ellato.sdk.intent.ActivityIntentResultCallback
import io.ellato.sdk.intent.ActivityIntentResultLauncher
import io.ellato.sdk.tonapi.TonApiOAuth
import io.ellato.sdk.tonapi.data.OAuthData

internal class ConnectPresenter(private val view: ConnectContract.View
): ConnectContract.Presenter {

  private val tonApiOAuth: TonApiOAuth = EllaTo.tonApiClient!!.newOAuth()
  /**
   * The launcher is registered while the presenter is built, so it exists before login can run.
   * The result string is ignored.
   */
  private val launcher: ActivityIntentResultLauncher<OAuthData, String> =
    view.registerForIntentActivityResult(tonApiOAuth.getResultContract(),
    object : ActivityIntentResultCallback<String> {
      override fun onIntentResult(result: String) {
        view.next()
      }
    })

  override fun login() {
    tonApiOAuth.requestOAuth {
      launcher.launch(it)
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    tonApiOAuth.destroy()
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onStop() {
    super.onStop()
  }
}

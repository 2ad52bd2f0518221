/*
 * A WebViewClient that signals its owner through onPageLoaded each time a page finishes loading.
 * RenderWebView uses this signal to run scripts it queued before the page was ready.
 */
package io.ellato.sdk.render

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.ellato.sdk.EllaTo

internal class RenderWebClient(private val onPageLoaded: () -> Unit) : WebViewClient() {

    /**
     * Reports the finished page load on the UI thread.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        EllaTo.postUI { onPageLoaded() }
    }

    /**
     * Load errors go only to the base class and never trigger onPageLoaded.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
    }

}

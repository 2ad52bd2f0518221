/*
 * Hosts a hidden, software-rendered WebView that loads EllaTo.webViewUrl and runs render jobs in
 * that page through EllatoBridge, which is registered as a JavaScript interface. The bridge is
 * given two lambdas: one reads isPageLoaded and the other evaluates scripts. submit, preloadLayers
 * and cancelSubmit all forward to the bridge, and onPageFinished sets the load flag and then calls
 * ready() on it. Subresource requests go through Cache, which can answer them from disk. destroy
 * detaches the bridge before tearing the view down.
 */
package io.ellato.sdk.render.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RestrictTo

import io.ellato.sdk.EllaTo
import io.ellato.sdk.extensions.isUIThread
import io.ellato.sdk.render.RenderRequest
import io.ellato.sdk.render.webview.cache.Cache

@RestrictTo(RestrictTo.Scope.LIBRARY)
@SuppressLint("SetJavaScriptEnabled")
class EllatoWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /**
     * Consulted from shouldInterceptRequest for every request except favicon.ico.
     */
    private val cache = Cache(context)
    /**
     * The bridge holds no reference to the view: it reads the load state through the first lambda
     * and sends scripts through the second, which goes through evaluateJavascriptSafe.
     */
    private val jsExecutor = EllatoBridge(context, { isPageLoaded }, { script, callback ->
        evaluateJavascriptSafe(script, callback)
    })
    /**
     * Set to true in onPageFinished; the bridge reads it through the lambda above.
     */
    var isPageLoaded = false

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // With setWillNotDraw(true) the view skips drawing its own content.
        this.setWillNotDraw(true)
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            // LOAD_NO_CACHE turns off the WebView's own HTTP cache, so caching of subresources is
            // left to Cache below.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSupportZoom(false)
            setSupportMultipleWindows(false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                forceDark = WebSettings.FORCE_DARK_OFF
            }
        }

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                isPageLoaded = true
                // The flag is set before ready() so the bridge already sees the page as loaded
                // when it is notified.
                jsExecutor.ready()
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // favicon.ico gets an empty response with no body instead of a fetch; anything
                // Cache returns null for falls back to the default handling.
                return when (request.url.lastPathSegment) {
                    "favicon.ico" -> WebResourceResponse("image/x-icon", null, null)
                    else -> cache.request(request) ?: super.shouldInterceptRequest(view, request)
                }
            }
        }

        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }
        }

        // The same toString() value names the interface here and removes it in destroy, so both
        // calls must use this one instance's string.
        addJavascriptInterface(jsExecutor, jsExecutor.toString())

        loadUrl(EllaTo.webViewUrl)
    }

    /**
     * Empty body: calls to requestLayout on this view do nothing and are not passed up to the
     * parent.
     */
    override fun requestLayout() {

    }

    fun submit(request: RenderRequest, callback: (base64: String, requestId: Int) -> Unit): Int {
        return jsExecutor.submit(request, callback)
    }

    fun preloadLayers(layers: Array<String>) {
        jsExecutor.preloadLayers(layers)
    }

    /**
     * Off the UI thread the call is posted through EllaTo.launchUI and re-enters this method, so
     * evaluateJavascript is reached only on the branch where isUIThread() is true.
     */
    private fun evaluateJavascriptSafe(script: String, callback: ValueCallback<String>) {
        if (!isUIThread()) {
            EllaTo.launchUI {
                evaluateJavascriptSafe(script, callback)
            }
        } else {
            super.evaluateJavascript(script, callback)
        }
    }

    /**
     * Null ids and keys are ignored, so callers can pass a handle that was never set.
     */
    fun cancelSubmit(id: Int?) {
        if (id != null) jsExecutor.cancelSubmit(id)
    }

    fun cancelSubmit(key: String?) {
        if (key != null) jsExecutor.cancelSubmit(key)
    }

    /**
     * The interface is removed and the page replaced by about:blank before super.destroy(), after
     * which the view must not be used.
     */
    override fun destroy() {
        removeJavascriptInterface(jsExecutor.toString())
        loadUrl("about:blank")
        stopLoading()
        clearHistory()
        removeAllViews()
        super.destroy()
    }
}

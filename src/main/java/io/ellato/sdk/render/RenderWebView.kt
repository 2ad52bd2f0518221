/*
 * Renders layer data into base64 images by calling renderPNG in the loaded page. Replies come back
 * through RenderBridge and are matched to listeners by request id. Only one render runs at a time:
 * render starts a script only when the queue was empty, and onRenderReady starts the next one.
 * Scripts issued before the page loads wait until setPageLoaded drains them.
 */
package io.ellato.sdk.render

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.webkit.WebSettings
import android.webkit.WebView
import io.ellato.sdk.EllaTo
import java.util.LinkedList
import java.util.Queue
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
internal class RenderWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs), RenderDelegate {

    companion object {
        private const val JS_INTERFACE_NAME = "AndroidBridge"
    }

    /**
     * Listeners keyed by request id; each entry is deleted after its reply has been delivered.
     */
    private val callbacks = SparseArray<OnImageReadyListener>()
    private val renderQueue: Queue<String> = LinkedList<String>()
    private var requestId = 0

    // Scripts waiting for the page to finish loading
    private val jsExecuteQueue: Queue<String> = LinkedList<String>()
    private var isPageLoaded = false

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)

        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        val bridge = RenderBridge(this)
        val client = RenderWebClient { setPageLoaded(true) }

        // This is registered before loadUrl because the interface only appears in pages loaded
        // afterwards.
        addJavascriptInterface(bridge, JS_INTERFACE_NAME)

        webViewClient = client

        loadUrl(EllaTo.webViewUrl)
    }

    private fun setPageLoaded(value: Boolean) {
        isPageLoaded = value

        if (value) {
            // Drains the queue in FIFO order; since isPageLoaded is now true, runJavaScript
            // evaluates each script at once.
            while (jsExecuteQueue.isNotEmpty()) {
                jsExecuteQueue.poll()?.let { runJavaScript(js = it) }
            }
        }
    }

    fun render(layers: String, size: Int, params: Params, onImageReady: OnImageReadyListener) {
        val requestId = getNextRequestId()
        val renderFun = createRenderFun(requestId, layers, size, params)
        callbacks.append(requestId, onImageReady)
        renderQueue.offer(renderFun)

        // Only run right away when nothing else is pending; queued renders
        // are started one by one from onRenderReady.
        if (renderQueue.size == 1) {
            runJavaScript(renderFun)
        }
    }

    override fun destroy() {
        super.destroy()
        removeJavascriptInterface(JS_INTERFACE_NAME)
    }

    private fun createRenderFun(requestId: Int, layers: String, size: Int, params: Params): String {
        // quote turns layers into a JavaScript string literal, and params is inserted as a JSON
        // object through Params.toString.
        return "renderPNG(${JSONObject.quote(layers)}, $requestId, $size, $params);"
    }

    private fun runJavaScript(js: String) {
        if (isPageLoaded) {
            evaluateJavascript(js, null)
        } else {
            jsExecuteQueue.offer(js)
        }
    }

    private fun getNextRequestId() = requestId.also {
        // Returns the current id, then advances it; from Int.MAX_VALUE - 1 the counter wraps to 0,
        // so ids never go negative.
        requestId = (requestId + 1) % Int.MAX_VALUE
    }

    override fun onRenderReady(requestId: Int, base64: String) {
        // The head is removed whatever id arrived, so replies are expected one per started render,
        // in start order.
        renderQueue.poll()
        if (renderQueue.isNotEmpty()) {
            runJavaScript(renderQueue.element())
        }

        callbacks.get(requestId)?.let {
            it.invoke(base64)
            callbacks.delete(requestId)
        }
    }

    data class Params(val partial: Boolean, val outline: Boolean) {
        /**
         * Only true flags are written: Params(true, false) prints {"partial":true}, and both false
         * prints {}.
         */
        override fun toString(): String = toJSON().toString()

        private fun toJSON() = JSONObject().apply {
            if (partial) put("partial", true)
            if (outline) put("outline", true)
        }
    }

}

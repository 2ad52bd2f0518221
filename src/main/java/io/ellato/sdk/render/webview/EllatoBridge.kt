package io.ellato.sdk.render.webview

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import androidx.annotation.Keep
import io.ellato.sdk.render.RenderBridge
import io.ellato.sdk.render.RenderDelegate
import io.ellato.sdk.render.RenderRequest
import io.ellato.sdk.render.webview.js.JSExecutor
import org.json.JSONArray
import org.json.JSONObject

/**
 * The render page's JavaScript interface. Each request becomes one
 * renderPNG(<layers JSON string>, <id>, <size>, <RenderParams>) script run through the executor's
 * queue; the page answers through response with {"id": …, "data": "<base64 PNG>"}, and the
 * request's callback gets the data on the UI thread.
 */
internal class EllatoBridge(
    context: Context,
    isPageLoaded: () -> Boolean,
    evaluate: (script: String, callback: ValueCallback<String>) -> Unit
) : JSExecutor(isPageLoaded, { script, callback -> evaluate(script, callback ?: ValueCallback { }) }), RenderDelegate {

    private class Pending(val key: String, val script: String, val callback: (String, Int) -> Unit)

    private val pending = LinkedHashMap<Int, Pending>()
    private var nextId = 0
    private val renderBridge = RenderBridge(this)

    fun submit(request: RenderRequest, callback: (base64: String, requestId: Int) -> Unit): Int {
        val (id, script) = synchronized(pending) {
            val id = nextId
            // Wraps back to 0 before Int.MAX_VALUE, so ids never go negative.
            nextId = (nextId + 1) % Int.MAX_VALUE
            val params = RenderParams(request.partial, request.outline)
            val script = "renderPNG(${JSONObject.quote(request.layers)}, $id, ${request.size}, $params);"
            pending[id] = Pending(request.key, script, callback)
            id to script
        }
        push(script)
        return id
    }

    fun preloadLayers(layers: Array<String>) {
        push("preloadLayers(${JSONArray(layers.toList())});")
    }

    fun cancelSubmit(id: Int) {
        val item = synchronized(pending) { pending.remove(id) } ?: return
        remove(item.script)
    }

    fun cancelSubmit(key: String) {
        val ids = synchronized(pending) { pending.filterValues { it.key == key }.keys.toList() }
        ids.forEach { cancelSubmit(it) }
    }

    /**
     * The page's answer, parsed by RenderBridge, which hands it to onRenderReady on the UI thread.
     */
    @Keep
    @JavascriptInterface
    fun response(obj: String?) = renderBridge.response(obj)

    /**
     * Runs the request's callback once, unless it was cancelled.
     */
    override fun onRenderReady(requestId: Int, base64: String) {
        synchronized(pending) { pending.remove(requestId) }?.callback?.invoke(base64, requestId)
    }

    override fun toString() = JS_INTERFACE_NAME

    companion object {
        private const val JS_INTERFACE_NAME = "AndroidBridge"
    }
}

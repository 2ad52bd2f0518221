/*
 * Receives render results from page JavaScript and forwards each request id and its data to a
 * RenderDelegate on the main thread.
 */
package io.ellato.sdk.render

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class RenderBridge(private val delegate: RenderDelegate) {

    private val uiScope = CoroutineScope(Dispatchers.Main)

    @Keep
    @JavascriptInterface
    fun response(obj: String?) {
        // A null payload is ignored. A payload missing an int "id" or a string "data" makes
        // JSONObject throw before anything is dispatched.
        obj ?: return
        val json = JSONObject(obj)
        val requestId = json.getInt("id")
        val data = json.getString("data")

        // JavaScript interface calls arrive off the main thread, so the delegate's queue state is
        // only touched on Main.
        uiScope.launch {
            delegate.onRenderReady(requestId, data)
        }
    }

}

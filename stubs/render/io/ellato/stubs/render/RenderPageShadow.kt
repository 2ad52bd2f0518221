/*
 * Stand-in for the remote render page (a renderer: not rebuilt here). Under Robolectric a WebView
 * runs no JavaScript, so this shadow of WebView plays the page: a loaded URL finishes loading on
 * the main looper; each renderPNG(<layers>, <id>, <size>, <params>) script is answered on the main
 * looper with a plain PNG of the requested size (512 when 0), filled with a colour computed from
 * the layers, through the page's JavaScript interface; then the script's evaluate callback runs.
 * Every evaluated script is kept in scripts, which a test clears.
 */
package io.ellato.stubs.render

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class RenderPageShadow : ShadowWebView() {

    private val main = Handler(Looper.getMainLooper())

    @Implementation
    override fun loadUrl(url: String?) {
        if (url == BLANK) performNoPageLoadClientCallbacks() else performSuccessfulPageLoadClientCallbacks()
        super.loadUrl(url)
    }

    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        script ?: return
        scripts += script
        main.post {
            RENDER.find(script)?.let(::answer)
            callback?.onReceiveValue("null")
        }
    }

    private fun answer(match: MatchResult) {
        val layers = JSONArray("[" + match.groupValues[1] + "]").getString(0)
        val id = match.groupValues[2].toInt()
        val size = match.groupValues[3].toInt().takeIf { it > 0 } ?: DEFAULT_SIZE
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(colorOf(layers))
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val bridge = getJavascriptInterface(INTERFACE_NAME) ?: return
        val answer = JSONObject().put("id", id).put("data", Base64.encodeToString(png, Base64.NO_WRAP))
        bridge.javaClass.getMethod("response", String::class.java).invoke(bridge, answer.toString())
    }

    companion object {
        private const val BLANK = "about:blank"
        private const val INTERFACE_NAME = "AndroidBridge"
        private const val DEFAULT_SIZE = 512
        private val RENDER = Regex("""^renderPNG\(("(?:[^"\\]|\\.)*"), (\d+), (\d+), (\{.*\})\);$""")

        /** Scripts the page was given, in order. */
        val scripts: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

        /**
         * The opaque colour the page paints for these layers: their hash with its bits mixed, so
         * that layers differing in one id give visibly different colours.
         */
        fun colorOf(layers: String): Int {
            var hash = layers.hashCode()
            hash = (hash xor (hash ushr 16)) * -0x7a143595
            hash = (hash xor (hash ushr 13)) * -0x3d4d51cb
            return 0xFF000000.toInt() or ((hash xor (hash ushr 16)) and 0xFFFFFF)
        }
    }
}

/*
 * Checks how EllatoWebView's client serves page resources. Files under /assets/ are fetched from
 * the server once and then read from disk. Other paths get null, and so do overlong names, names
 * that decode to a path outside the cache folder, and files that are missing or unreachable.
 * Returning null from shouldInterceptRequest leaves the WebView to load the URL itself.
 */
package io.ellato.sdk.render

import android.net.Uri
import android.webkit.WebResourceRequest
import io.ellato.sdk.TestEnv
import io.ellato.sdk.render.webview.EllatoWebView
import io.ellato.sdk.render.webview.cache.CacheResourceResponse
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PageCacheTest {

    /**
     * A minimal GET request for the client, where only the URL varies between calls.
     */
    private fun requestOf(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pageResourcesComeFromTheNetworkOnceThenFromDisk() {
        TestEnv.start().use { server ->
            server.files["/assets/app.js"] = "render();".toByteArray()
            val webView = EllatoWebView(TestEnv.app)
            // The client is taken from the shadow, so shouldInterceptRequest is called directly
            // without loading any page.
            val client = shadowOf(webView).webViewClient
            fun load(url: String) = client.shouldInterceptRequest(webView, requestOf(url))

            val first = load("https://avatar-render.example/assets/app.js") as CacheResourceResponse
            val second = load("https://avatar-render.example/assets/app.js") as CacheResourceResponse
            assertEquals(CacheResourceResponse.From.Network, first.from)
            assertEquals(CacheResourceResponse.From.Cache, second.from)
            assertArrayEquals("render();".toByteArray(), second.data.readBytes())
            // The server saw exactly one request for the file, so the second response came from
            // disk alone.
            assertEquals(1, server.requests.count { it.startsWith("GET /assets/app.js") })
            assertNull(load("https://avatar-render.example/assets/later.js"))
            // A 404 is not remembered: once the file exists on the server, the same URL is fetched
            // and served.
            server.files["/assets/later.js"] = "later();".toByteArray()
            assertArrayEquals("later();".toByteArray(), load("https://avatar-render.example/assets/later.js")!!.data.readBytes())

            assertNull(load("https://avatar-render.example/api/layers/1.png"))
            // A 201-character name is refused.
            assertNull(load("https://avatar-render.example/assets/" + "a".repeat(201)))
            // The decoded name climbs four folders from sf_web_cache/<host>/assets/<encoded name>.
            assertNull(load("https://avatar-render.example/assets/" + "%2E%2E%2F".repeat(4) + "escape.js"))
            // Nothing may be written where the escaping name would have landed.
            assertFalse(File(TestEnv.app.filesDir, "escape.js").exists())
            // Paths outside /assets/, such as the layer images above, never reach the server.
            assertEquals(0, server.requests.count { it.contains("/api/layers/") })
            server.close()
            // With the server closed, an asset not yet on disk yields null rather than an error.
            assertNull(load("https://avatar-render.example/assets/offline.js"))
        }
    }
}

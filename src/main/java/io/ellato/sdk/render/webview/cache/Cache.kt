/*
 * Serves WebView subresource requests from a disk copy, fetching and storing them through
 * EllaToApi.client on a miss. request returns a CacheResourceResponse that streams the stored
 * file, or null whenever the WebView should load the resource itself.
 */
package io.ellato.sdk.render.webview.cache

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import io.ellato.sdk.api.EllaToApi

import okhttp3.Request

import okio.BufferedSource

internal class Cache(context: Context) {

    private val disk = DiskCache(context)

    fun clear() = disk.clear()

    fun request(request: WebResourceRequest): WebResourceResponse? {
        val time = System.currentTimeMillis()
        val uri = request.url
        if (uri.path?.startsWith("/api/layers/") == true) {
            return null // Layer requests bypass the cache
        }
        val resource = disk.resource(uri)
        // Names over 200 characters are never cached; the name is the last path segment plus "?"
        // and the query, so a 190-character segment with a 20-character query gives 211 and
        // returns null.
        if (resource.name.length > 200) {
            return null
        }
        // From records whether the bytes were already on disk or just downloaded; it and the
        // elapsed time reach only toString.
        var from = CacheResourceResponse.From.Cache
        if (!resource.exists) {
            from = CacheResourceResponse.From.Network
            val source = load(uri) ?: return null
            // use closes the network source whether or not writing succeeds; writeAll returns the
            // byte count, or -1 when the target lies outside the cache folder or the write throws.
            val total = source.use { resource.writeAll(it) }
            if (0L > total) {
                // The partial or empty file is removed so a later request does not treat it as a
                // hit.
                resource.delete()
                return null
            }
        }
        return CacheResourceResponse(uri, from, System.currentTimeMillis() - time, resource.inputStream)
    }

    private fun load(uri: Uri): BufferedSource? {
        val request = Request.Builder().url(uri.toString()).build()
        // Runs synchronously on the thread that calls shouldInterceptRequest; a failed call or an
        // error status gives null, so the WebView loads the resource itself.
        val response = runCatching { EllaToApi.client.newCall(request).execute() }.getOrNull() ?: return null
        if (!response.isSuccessful) {
            response.close()
            return null
        }
        // The body source is handed over open; the caller closes it with use.
        return response.body?.source()
    }
}

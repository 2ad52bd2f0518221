package io.ellato.sdk.render

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import io.ellato.sdk.extensions.fixBase64
import io.ellato.sdk.extensions.toBitmap
import io.ellato.sdk.render.processor.PostProcessorRGB565
import io.ellato.sdk.render.webview.EllatoWebView

/**
 * Renders requests on one EllatoWebView, made by init on the UI thread. Bitmaps are decoded from
 * the page's base64 PNG, run through the request's post-processors, its shape's processor and,
 * with rgb565, PostProcessorRGB565, and kept in a memory cache of at most maxSize bytes keyed by
 * RenderRequest.key.
 */
class Loader {
    private var webView: EllatoWebView? = null

    private val cache = newCache(DEFAULT_MAX_SIZE)

    fun init(context: Context, maxSize: Int) {
        cacheSize(maxSize)
        if (webView == null) {
            webView = EllatoWebView(context.applicationContext)
        }
    }

    fun cacheSize(maxSize: Int) {
        cache.resize(maxSize)
    }

    fun deInitialize() {
        webView?.destroy()
        webView = null
        cache.evictAll()
    }

    /**
     * A cached bitmap is handed over at once and gives no id; skipMemoryCache neither reads nor
     * fills the cache. Returns null too when init has not run.
     */
    fun submit(context: Context, request: RenderRequest, callback: (Bitmap, Int?) -> Unit): Int? {
        if (!request.skipMemoryCache) {
            cache.get(request.key)?.let {
                callback(it, null)
                return null
            }
        }
        return webView?.submit(request) { base64, id ->
            val bitmap = process(request, base64.fixBase64().toBitmap())
            if (!request.skipMemoryCache) {
                cache.put(request.key, bitmap)
            }
            callback(bitmap, id)
        }
    }

    fun getBase64(context: Context, request: RenderRequest, callback: (String, Int?) -> Unit): Int? {
        return webView?.submit(request, callback)
    }

    fun preloadLayers(context: Context, layers: Array<String>) {
        webView?.preloadLayers(layers)
    }

    fun cancelSubmit(id: Int?) {
        webView?.cancelSubmit(id)
    }

    fun cancelSubmit(key: String?) {
        webView?.cancelSubmit(key)
    }

    fun execute(context: Context, action: RenderAction, callback: (Bitmap) -> Unit) {
        submit(context, action.toRequest()) { bitmap, _ -> callback(bitmap) }
    }

    fun request(context: Context, action: RenderAction, callback: (String) -> Unit) {
        getBase64(context, action.toRequest()) { base64, _ -> callback(base64) }
    }

    private fun process(request: RenderRequest, source: Bitmap): Bitmap {
        var bitmap = source
        request.postProcessors.forEach { bitmap = it.transform(bitmap) }
        request.shape.getPostProcessor()?.let { bitmap = it.transform(bitmap) }
        if (request.rgb565) {
            bitmap = PostProcessorRGB565.INSTANCE.transform(bitmap)
        }
        return bitmap
    }

    /**
     * The older API has no shape or colour depth: its processors carry the shape, and the bitmap
     * keeps its alpha.
     */
    private fun RenderAction.toRequest() = RenderRequest.Builder(layers)
        .setSize(size)
        .addPostProcessors(postProcessors)
        .setPartial(partial)
        .setOutline(outline)
        .setSkipMemoryCache(skipMemoryCache)
        .setRGB565(false)
        .build()

    private fun newCache(maxSize: Int) = object : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap) = value.allocationByteCount
    }

    companion object {
        private const val DEFAULT_MAX_SIZE = 8 * 1024 * 1024
    }
}

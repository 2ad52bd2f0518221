/*
 * A WebResourceResponse with an empty MIME type and encoding that streams a cached file. It
 * records the file's URI, whether it came from the network or from disk, and how many milliseconds
 * the request took, all shown only in toString.
 */
package io.ellato.sdk.render.webview.cache

import android.net.Uri
import android.webkit.WebResourceResponse

import java.io.InputStream

internal class CacheResourceResponse(
    val uri: Uri,
    val from: From,
    val time: Long,
    inputStream: InputStream,
) : WebResourceResponse("", "", inputStream) {

    override fun toString(): String {
        return "ResourceResponse{" +
                "from=" + from +
                ", time=" + time +
                " url=" + uri +
                '}'
    }

    /**
     * Network means the file was written during this request; Cache means it was already on disk.
     */
    enum class From  {
        Network, Cache
    }
}

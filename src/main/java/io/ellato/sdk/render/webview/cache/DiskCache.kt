/*
 * Maps each request URI to a file under the app's files directory and checks every target with a
 * canonical-path test. WebResource derives the file name and directory from the URI lazily and
 * creates the directory on first use. It writes or deletes the file only when the target stays
 * inside the cache folder.
 */
package io.ellato.sdk.render.webview.cache

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import okio.BufferedSource
import okio.buffer
import okio.sink

internal class DiskCache(context: Context) {

    private val cacheFolder: File

    init {
        // clear() deletes this whole tree, root included; WebResource.folder later recreates the
        // directories it needs through mkdirs.
        cacheFolder = File(context.filesDir, folderName)
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs()
        }
    }

    fun clear() {
        cacheFolder.deleteRecursively()
    }

    fun resource(uri: Uri): WebResource {
        return WebResource(uri, cacheFolder)
    }

    companion object {
        private const val folderName = "sf_web_cache"
    }

    class WebResource(uri: Uri, private val cacheFolder: File) {

        val name: String by lazy {
            var result = uri.lastPathSegment ?: ""
            val query = uri.query
            if (!query.isNullOrEmpty()) result += "?$query"
            result
        }

        val path: String by lazy {
            uri.toString().removePrefix("https://").removeSuffix(name)
        }

        /**
         * Both the directory and the file are resolved canonically, so segments such as ".." that
         * lead outside cacheFolder make this false, and then exists is false and writes and
         * deletes do nothing.
         */
        private val isContained: Boolean by lazy {
            val dir = File(cacheFolder, path)
            isInsideCache(dir) && isInsideCache(File(dir, name))
        }

        val folder: File by lazy {
            val folder = File(cacheFolder, path)
            if (isContained && !folder.exists()) {
                folder.mkdirs()
            }
            folder
        }

        val file: File by lazy {
            File(folder, name)
        }

        val exists: Boolean get() = isContained && file.exists() && file.length() >= 0

        val inputStream: InputStream
            get() = FileInputStream(file)

        /**
         * -1 signals failure; the sink is closed in both outcomes, but a failed write can leave a
         * partial file for the caller to delete.
         */
        fun writeAll(source: BufferedSource): Long {
            if (!isContained) return -1L
            val sink = file.sink().buffer()
            val total = runCatching {
                sink.writeAll(source)
            }.getOrDefault(-1L)
            sink.close()
            return total
        }

        fun delete() {
            if (isContained) file.delete()
        }

        private fun isInsideCache(target: File): Boolean = runCatching {
            val base = cacheFolder.canonicalPath
            val candidate = target.canonicalPath
            // Comparing against base plus the separator keeps a sibling folder whose name merely
            // starts with the cache folder's name from counting as inside; an exception from
            // canonicalPath yields false.
            candidate == base || candidate.startsWith(base + File.separator)
        }.getOrDefault(false)
    }
}

/*
 * Builds one blocking call to the avatar service and turns its JSON reply into a typed result.
 * Subclasses add query parameters, a JSON body or JPEG form parts in their init blocks. Those
 * blocks run after this class's property initializers, so the builders already exist. execute then
 * sends the request and hands the parsed reply to onParse.
 */
package io.ellato.sdk.api.method

import android.graphics.Bitmap
import android.net.Uri
import io.ellato.sdk.api.EllaToApi
import io.ellato.sdk.data.BaseData
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

abstract class BaseMethod<T: BaseData>(method: String, beta: Boolean = false) {

    companion object {
        private fun createRequestBodyFromBitmap(bitmap: Bitmap): RequestBody {
            val stream = ByteArrayOutputStream()
            // Quality 66 on Android's 0–100 JPEG scale; the whole compressed image is held in
            // memory before upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 66, stream)
            val byteArray = stream.toByteArray()
            return byteArray.toRequestBody("image/jpeg".toMediaType())
        }

    }

    private val apiUrl = if (beta) "https://beta.avatar-service.example/api" else "https://avatar-service.example/api"

    /**
     * The path is the base URL, a slash and method, so "v2/editor" ends the path in api/v2/editor.
     */
    private val uriBuilder = Uri.parse(apiUrl + '/' + method).buildUpon()
    private val multipartBodyBuilder by lazy { MultipartBody.Builder().setType(MultipartBody.FORM) }

    private var form = false
    private var jsonBody: RequestBody? = null

    fun addQuery(key: String, value: Any) {
        uriBuilder.appendQueryParameter(key, value.toString())
    }

    fun setJSON(json: JSONObject) {
        jsonBody = json.toString().toRequestBody("application/json".toMediaType())
    }

    fun addBitmap(bitmap: Bitmap, fieldName: String, filename: String) {
        form = true
        multipartBodyBuilder.addFormDataPart(fieldName, filename, createRequestBodyFromBitmap(bitmap))
    }

    fun execute(): T {
        val request = Request.Builder()
            .url(uriBuilder.build().toString())

        // With neither a form nor a JSON body set, the request stays a GET.
        if (form) {
            multipartBodyBuilder.build()
                .takeIf { it.size > 0 }
                ?.let { request.post(it) }
        }

        // A JSON body, when set, replaces the multipart form
        jsonBody?.let {
            request.post(it)
        }

        // OkHttp's execute blocks the calling thread. A missing body throws, and reply text that
        // is not a JSON object makes the JSONObject constructor throw.
        val body = EllaToApi.client.newCall(request.build()).execute().body ?: throw Throwable("body is empty")

        val json = JSONObject(body.string())

        return onParse(json)
    }

    abstract fun onParse(json: JSONObject): T
}

/*
 * Uploads the bitmap as a JPEG multipart POST to "process" with fixed platform and user_id query
 * values. The reply is wrapped in AIResponse.
 */
package io.ellato.sdk.api.method

import android.graphics.Bitmap
import io.ellato.sdk.data.AIResponse
import org.json.JSONObject

class RecognizeFaceMethod(
    val bitmap: Bitmap
): BaseMethod<AIResponse>("process") {

    init {
        addQuery("platform", "android")
        addQuery("user_id", "1")
        addBitmap(bitmap, "file", "filename.jpg")
    }

    override fun onParse(json: JSONObject): AIResponse =
        AIResponse(json)
}

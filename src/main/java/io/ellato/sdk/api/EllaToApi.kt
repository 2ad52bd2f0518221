/*
 * Exposes one shared OkHttpClient and thin entry points that build method objects and run them
 * synchronously through execute(). The client's interceptor reads the volatile origin on every
 * request, so setting it redirects later calls to another scheme, host and port while the path and
 * query stay unchanged. ai wraps face recognition so that any throwable becomes a default
 * response, and it recycles the bitmap in both cases.
 */
package io.ellato.sdk.api

import android.graphics.Bitmap
import io.ellato.sdk.api.method.EditorMethod
import io.ellato.sdk.api.method.GetBalanceMethod
import io.ellato.sdk.api.method.RecognizeFaceMethod
import io.ellato.sdk.api.method.TonKeeperLogin
import io.ellato.sdk.data.AIResponse
import io.ellato.sdk.data.Balance
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.data.TonKeeperAuth
import io.ellato.sdk.extensions.recycleSafe
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object EllaToApi {

    const val DOMAIN = "avatar-api.example"
    const val INTRO_VIDEO_URL = "https://$DOMAIN/avatar-intro.mp4"
    const val API_BETA_URL = "https://beta.$DOMAIN/api"
    const val API_URL = "https://$DOMAIN/api"

    /**
     * When set (e.g. "http://127.0.0.1:8080"), every request of client goes to this origin with
     * its own path and query; null, the default, leaves each request as it is.
     */
    @Volatile
    var origin: String? = null

    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val target = origin?.toHttpUrl()
            val request = chain.request()
            chain.proceed(if (target == null) request else request.newBuilder().url(
                request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
            ).build())
        }
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    fun getEditor(): EditorResponse = EditorMethod().execute()

    // TON

    fun tonBalance(wallet: String): Balance = GetBalanceMethod(wallet).execute()

    fun tonKeeperLogin(login: String): TonKeeperAuth = TonKeeperLogin(login).execute()

    // AI

    fun ai(bitmap: Bitmap): AIResponse {
        // Catching Throwable means network, parsing and any other failure all yield the fallback
        // instead of propagating to the caller.
        val response = try {
            RecognizeFaceMethod(bitmap).execute()
        } catch (e: Throwable) {
            AIResponse(Layers.LAYER_DEFAULT, 0, arrayListOf(), 0)
        }
        // Recycling happens after the try/catch, so the bitmap is released on success and on
        // failure alike; callers must not use it after ai returns.
        bitmap.recycleSafe()
        return response
    }

    object Key {
        const val NAME = "name"
        const val ID = "id"
        const val DATA = "data"
        const val LAYERS = "layers"
        const val COLORS = "colors"
        const val SUBSECTIONS = "subsections"
        const val PRICES = "prices"
        const val SECTIONS = "sections"
    }
}

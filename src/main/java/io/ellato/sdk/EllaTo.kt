/*
 * Central singleton of the SDK. init stores the Context, builds the TonApiClient and the render
 * Loader, then syncs editor data in the background; most other calls depend on that Context.
 * Renders go through the Loader, and their callbacks are moved onto the main thread with launchUI.
 * Editor JSON, current layers and the TonKeeper client id live in one private SharedPreferences
 * file, with bundled raw resources as the fallback. Events fan out through one shared flow that
 * any thread can publish to.
 */
package io.ellato.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.collection.SimpleArrayMap
import androidx.core.content.edit
import io.ellato.sdk.api.EllaToApi
import io.ellato.sdk.api.EllaToData
import io.ellato.sdk.api.Layers
import io.ellato.sdk.api.Layers.Companion.isEmpty
import io.ellato.sdk.api.method.EditorV2Method
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.data.editor.SFEditor
import io.ellato.sdk.extensions.putJSON
import io.ellato.sdk.extensions.readRaw
import io.ellato.sdk.flow.Event
import io.ellato.sdk.nft.NFTManager
import io.ellato.sdk.render.Loader
import io.ellato.sdk.render.Render
import io.ellato.sdk.render.RenderAction
import io.ellato.sdk.render.RenderRequest
import io.ellato.sdk.render.RenderResult
import io.ellato.sdk.tonapi.TonApiClient
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds an Android Context in a static object; the reference is replaced only by attachContext and
 * cleared by deInitialize.
 */
@SuppressLint("StaticFieldLeak")
object EllaTo {
    const val DefaultDurationFade = 180f

    private const val CURRENT_LAYERS_KEY = "current_layers"
    private const val EDITOR_KEY = "editor"
    private const val EDITOR_V2_KEY = "editor_v2"
    private const val TON_KEEPER_CLIENT_ID_KEY = "ton_keeper_client_id"

    private var context: Context? = null

    /**
     * Background work started through launch and at init runs here; the scope has no
     * SupervisorJob, so the shared scope's own Job is cancelled if a child fails.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private val uiHandler = Handler(Looper.getMainLooper())

    private val loader = Loader()

    private val executor = Executors.newCachedThreadPool()

    /**
     * With replay 0 and an unbounded extra buffer, tryEmit never fails for lack of space, but an
     * event published while nobody collects is lost.
     */
    private val eventsFlow = MutableSharedFlow<Event>(
        replay = 0,  // Сколько последних значений хранить для новых подписчиков
        extraBufferCapacity = Int.MAX_VALUE  // Буфер при медленных подписчиках
    )

    /**
     * Null until init or attachContext has stored a context, so every prefs call is a no-op or
     * yields null before then.
     */
    private val prefs get() = context?.getSharedPreferences("StickerFaceV2", Context.MODE_PRIVATE)

    /**
     * Each read calls getEditorV2, which parses the editor JSON again and overwrites EllaToData.
     */
    val webViewVersion: Float
        get() = getEditorV2().v

    val webViewUrl: String
        get() = "https://avatar-render.example/render2.html?v=$webViewVersion&tt=4"

    var tonApiClient: TonApiClient? = null

    val linkedWallet: Boolean
        get() = tonApiClient?.linked == true

    val balanceWallet: Float
        get() = tonApiClient?.readableBalance ?: 0f

    /**
     * Stored by authTonKeeper; logout clears it with the other keys.
     */
    val tonKeeperClientId: String?
        get() = prefs?.getString(TON_KEEPER_CLIENT_ID_KEY, null)

    /**
     * Logs in with the tonlogin that TonKeeper returned, keeps the client id and publishes
     * TonKeeperAuthState; a failed login changes nothing.
     */
    fun authTonKeeper(access: String) {
        launch {
            // A thrown login error is absorbed here: nothing is stored and no event is published.
            runCatching { EllaToApi.tonKeeperLogin(access) }.onSuccess { auth ->
                prefs?.edit { putString(TON_KEEPER_CLIENT_ID_KEY, auth.clientId) }
                publishEvent(Event.TonKeeperAuthState)
            }
        }
    }

    /**
     * Must run before renders or prefs access. The order matters: NFTManager receives the freshly
     * built client, and the Loader gets the cache size.
     */
    fun init(context: Context, maxSize: Int = 8_388_608) {
        EllaTo.context = context
        tonApiClient = TonApiClient.Builder(context).build()

        NFTManager.initialize(context, tonApiClient!!)
        loader.init(context, maxSize)

        // Runs on the IO scope, so init returns before any editor data is refreshed.
        scope.launch { syncEditors() }
    }

    fun cacheSize(maxSize: Int) {
        loader.cacheSize(maxSize)
    }

    @WorkerThread
    internal fun syncEditorV2() {
        // Any network or parse failure is swallowed, leaving the previously stored editor_v2 JSON
        // in place.
        runCatching {
            val rawStr = EditorV2Method(testnet = false).execute().toJSON()

            prefs?.edit {
                putJSON(EDITOR_V2_KEY, rawStr)
            }
        }
    }

    fun attachContext(context: Context) {
        // Reference equality check: passing the same context again is a no-op, while a different
        // one tears everything down and reinitializes with the default cache size.
        if (EllaTo.context == context) return

        deInitialize()
        EllaTo.context = context
        init(context)
    }

    fun logout() {
        // Clears every key in the file, including current layers, both editors and the TonKeeper
        // client id, so isLogin turns false afterwards.
        prefs?.edit()
            ?.clear()
            ?.apply()

        tonApiClient?.logout()
    }

    fun deInitialize() {
        tonApiClient = null
        context = null
        loader.deInitialize()
    }

    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return scope.launch(context, start, block)
    }

    fun launchUI(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return uiScope.launch(context, start, block)
    }


    fun submit(
        context: Context,
        request: RenderRequest?,
        callback: (Bitmap, Int?) -> Unit
    ): Int? {
        // A null request yields null and the callback is never called.
        if (request == null) return null

        // The Loader's callback thread is not assumed; launchUI moves delivery to the main thread.
        return loader.submit(context, request) { bitmap, id ->
            launchUI {
                callback(bitmap, id)
            }
        }
    }



    fun getBase64(
        context: Context,
        request: RenderRequest,
        callback: (String) -> Unit
    ): Int? {

        return loader.getBase64(context, request) { it, _ ->
            launchUI {
                callback(it)
            }
        }
    }

    fun preloadLayers(context: Context, layers: Array<String>) {

        // Batches of 11 or more are split into chunks of 9 and each chunk is sent separately. For
        // example, 25 layers go out as 9, 9 and 7, while exactly 10 goes straight to the loader.
        if (layers.size > 10) {
            layers.toList().chunked(9).forEach {
                preloadLayers(context, it.toTypedArray())
            }
            return
        }

        loader.preloadLayers(context, layers)
    }

    /**
     * Suspends until the submit callback fires on the main thread. The id is discarded.
     */
    suspend fun getBitmap(context: Context, request: RenderRequest): Bitmap = suspendCoroutine {
        submit(context, request) { bitmap, _ -> it.resume(bitmap) }
    }

    suspend fun getBase64(context: Context, request: RenderRequest): String = suspendCoroutine {
        getBase64(context, request) { base64 -> it.resume("data:image/png;base64,$base64") }
    }

    fun render(layers: Layers): Render = Render(layers.value, loader)

    /**
     * Renders an action of the older Render API; the result carries action.key() and arrives on
     * the UI thread.
     */
    fun action(context: Context, action: RenderAction, callback: (RenderResult) -> Unit) {
        // Elapsed time covers loading plus the wait for the UI post, because it is measured inside
        // the launchUI block.
        val start = SystemClock.uptimeMillis()
        loader.execute(context, action) { bitmap ->
            launchUI {
                callback(RenderResult(bitmap, action.layers, action.key(), SystemClock.uptimeMillis() - start))
            }
        }
    }

    fun cancelSubmit(id: Int?) {
        loader.cancelSubmit(id)
    }

    fun cancelSubmit(key: String?) {
        loader.cancelSubmit(key)
    }


    @AnyThread
    fun observeEvents(): SharedFlow<Event> = eventsFlow.asSharedFlow()

    /**
     * Non-suspending and safe from any thread thanks to the unbounded buffer.
     */
    @AnyThread
    fun publishEvent(event: Event) { eventsFlow.tryEmit(event) }


    fun setCurrentLayers(layers: Layers) {
        // Only this setter enforces initialization; it throws before touching prefs if no context
        // is set.
        checkInitialize()

        prefs?.edit()
            ?.putString(CURRENT_LAYERS_KEY, layers.toString())
            ?.apply()
    }

    fun getCurrentLayers(): Layers {
        // Null or blank stored values become Layers(""), so callers always get a non-null object.
        return prefs?.getString(CURRENT_LAYERS_KEY, null)
            .let { if (it.isNullOrBlank()) Layers("") else Layers(it) }
    }

    fun isLogin(): Boolean {
        // Depends solely on the locally stored layers, not on the wallet or TonKeeper state.
        return !getCurrentLayers().isEmpty()
    }

    fun postUI(runnable: Runnable) {
        uiHandler.post(runnable)
    }

    fun postBackground(runnable: Runnable) {
        executor.submit(runnable)
    }

    private var editorResponse: EditorResponse? = null

    internal fun setEditor(data: String) {
        prefs?.edit()
            ?.putString(EDITOR_KEY, data)
            ?.apply()
    }

    fun getEditor(): EditorResponse {
        if (editorResponse == null) {
            // A stored value takes precedence; an empty or absent value falls back to the bundled
            // default_editor resource.
            val editorString = prefs?.getString(EDITOR_KEY, "").let {
                if (it.isNullOrEmpty()) context?.readRaw(R.raw.default_editor) else it
            }
            // No stored or bundled editor: hand out an empty, uncached response
            if (editorString.isNullOrEmpty()) {
                return EditorResponse(SimpleArrayMap(), arrayOf(), JSONObject("{}"))
            }
            // Parsed once, then cached for the object's lifetime and pushed to EllaToData; later
            // calls return the cached response.
            editorResponse = EditorResponse.parse(editorString)
            EllaToData.setData(editorResponse!!)
        }

        return editorResponse!!
    }

    fun getEditorV2(): SFEditor {
        // Without both stored JSON and a context to read the bundled default, data is null and the
        // !! below throws.
        val data = prefs?.getString(EDITOR_V2_KEY, "")?.ifEmpty {
            context?.readRaw(R.raw.default_editor_v2)
        }

        // Each call re-reads and re-parses the stored JSON and overwrites the shared
        // EllaToData.
        return SFEditor(JSONObject(data!!)).also {
            EllaToData.setData(it)
        }
    }


    fun hasLayerSection(layerValue: String, sectionName: String): Boolean {
        // Only the subsection name is lowercased, so sectionName must already be lowercase to
        // match.
        return getSubsectionByLayer(layerValue)?.name?.lowercase() == sectionName
    }

    fun getSubsectionByLayer(layerValue: String) : EditorResponse.Subsection? {
        return getEditor().findSubsectionByLayer(layerValue)
    }

    private fun checkInitialize() {
        // Thrown as a plain RuntimeException, so callers cannot catch a more specific type.
        if (context == null) throw RuntimeException("EllaTo is not initialized")
    }
}

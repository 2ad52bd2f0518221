/*
 * Runs the SDK's backend side end to end under Robolectric against a StandInServer: editor sync
 * and fallback, login state, face recognition, TON wallet linking, TonKeeper auth and NFT mint
 * tracking. Each test calls start, which resets the SDK through TestEnv, keeps the server for
 * teardown and collects every Event the SDK emits into events. Work that finishes asynchronously
 * is awaited by polling with TestEnv.idleUntil. Wallets are linked by binding a token, and the
 * expected address comes from the server's addressFor for that token.
 */
package io.ellato.sdk.api

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import io.ellato.sdk.EllaTo
import io.ellato.sdk.TestEnv
import io.ellato.sdk.TestEnv.app
import io.ellato.sdk.TonKeeper
import io.ellato.sdk.api.method.MintAvatarNewMethod
import io.ellato.sdk.api.method.MintAvatarStatusMethod
import io.ellato.sdk.data.AvatarNFTData
import io.ellato.sdk.flow.Event
import io.ellato.sdk.nft.NFTManager
import io.ellato.sdk.nft.impl.NFTManagerImpl
import io.ellato.sdk.result.TonKeeperForResult
import io.ellato.sdk.tonapi.data.OAuthData
import io.ellato.stubs.server.StandInServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * Every Event observed since start, in emission order; restartNftManager clears it so later
     * waits only see events from the restarted manager.
     */
    private val events = mutableListOf<Event>()
    private var collector: Job? = null
    private var server: StandInServer? = null

    private fun start(server: StandInServer = StandInServer()) = TestEnv.start(server).also {
        this.server = it
        // CoroutineStart.UNDISPATCHED begins collecting in the caller's frame instead of waiting
        // for the main looper, so events emitted right after start are not lost.
        collector = EllaTo.launchUI(start = CoroutineStart.UNDISPATCHED) { EllaTo.observeEvents().collect { events += it } }
    }

    /**
     * Cancels the collector before closing the server; both stay null when a test fails before
     * start.
     */
    @After
    fun tearDown() {
        collector?.cancel()
        server?.close()
    }

    /**
     * Binds a token on the SDK's TON API client and waits until the SDK reports a linked wallet.
     * It returns the address the server maps to that token, which tests then use as the owner of
     * balances, NFT items and mints.
     */
    private fun linkWallet(token: String = "token-1"): String {
        EllaTo.tonApiClient!!.bindToken(token)
        TestEnv.idleUntil { EllaTo.linkedWallet }
        return server!!.addressFor(token)
    }

    /**
     * Drops the NFTManagerImpl singleton by reflection and initialises a new one on the same
     * client. A test can then see what a fresh manager loads from stored pending mints and the
     * server. events is cleared first, so the NFTAvatars event that is awaited comes from the new
     * instance.
     */
    private fun restartNftManager() {
        NFTManagerImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        events.clear()
        NFTManager.initialize(app, EllaTo.tonApiClient!!)
    }

    @Test
    fun initializeSyncsBothEditorsFromTheServer() {
        // The server's v2 editor version is set to 2.5 and the v1 editor gets price 3 under key
        // "7", so both values can only come from a sync.
        val server = StandInServer()
        server.editorV2 = JSONObject(server.editorV2).put("v", 2.5).toString()
        server.editor = JSONObject(server.editor).put("prices", JSONObject().put("7", 3)).toString()
        start(server)

        // Both editors arrive asynchronously, and the v1 editor is checked where it ends up: the
        // "editor" key of the StickerFaceV2 preferences.
        TestEnv.idleUntil { EllaTo.getEditorV2().v == 2.5f }
        val prefs = app.getSharedPreferences("StickerFaceV2", 0)
        TestEnv.idleUntil { prefs.getString("editor", null) != null }
        assertEquals(3, JSONObject(prefs.getString("editor", null)!!).getJSONObject("prices").getInt("7"))
        assertTrue(server.requests.any { it.startsWith("GET /api/v2/editor") })
        assertNotNull(EllaTo.tonApiClient)
        assertEquals(emptyList<AvatarNFTData>(), NFTManager.getInstance().avatars())

        // webViewVersion still reads 2.5 after deInitialize and init, so the synced v2 version
        // survives a restart of the SDK.
        EllaTo.deInitialize()
        EllaTo.init(app)
        assertEquals(2.5f, EllaTo.webViewVersion)
    }

    @Test
    fun bundledEditorsStayWhenTheServerFails() {
        // A server closed before start makes every request fail; the sleep gives the background
        // requests time to fail before the looper is drained.
        val down = StandInServer().apply { close() }
        start(down)
        Thread.sleep(200)
        TestEnv.idle()

        // These values come from the bundled default editors: version 1.0, layer 338 under
        // background, and subsection names compared with case.
        assertEquals(1.0f, EllaTo.getEditorV2().v)
        assertEquals("background", EllaTo.getSubsectionByLayer("338")!!.name)
        assertTrue(EllaTo.hasLayerSection("41", "glasses"))
        assertFalse(EllaTo.hasLayerSection("41", "Glasses"))
        // EllaToData holds the editor read last; in v2 woman's clothing follows man's and replaces it.
        assertEquals(listOf(50, 51, 52), EllaToData.layers["clothing"]!!.toList())
        // Re-reading the v2 editor swaps clothing from 50 to 52 to 53 and 54.
        EllaTo.getEditorV2()
        assertEquals(listOf(53, 54), EllaToData.layers["clothing"]!!.toList())
        assertEquals(Color.parseColor("#3B7DD8"), EllaToData.colors[90])
    }

    @Test
    fun currentLayersLoginAndLogout() {
        start()
        assertFalse(EllaTo.isLogin())
        // LAYER_DEFAULT does not count as logged in; other layers do.
        EllaTo.setCurrentLayers(Layers(Layers.LAYER_DEFAULT))
        assertFalse(EllaTo.isLogin())
        EllaTo.setCurrentLayers(Layers("1;4;5;84"))
        assertTrue(EllaTo.isLogin())
        assertEquals("1;4;5;84", EllaTo.getCurrentLayers().value)
        // A wallet is linked so the test can show that logout clears both the layers, which then
        // read as an empty string, and the wallet link.
        linkWallet()

        EllaTo.logout()
        assertFalse(EllaTo.isLogin())
        assertFalse(EllaTo.linkedWallet)
        assertEquals("", EllaTo.getCurrentLayers().value)
    }

    @Test
    fun faceRecognitionAnswersTheServersModelOrTheDefault() {
        start()
        fun face() = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 30, 20)) }

        // With the server up, ai posts the bitmap to /api/process with platform and user id and
        // returns the server's model. With the server closed, the same call returns LAYER_DEFAULT
        // instead of throwing.
        val response = EllaToApi.ai(face())
        assertEquals("1;4;5;84/1", response.model)
        assertTrue(server!!.requests.any { it.startsWith("POST /api/process?platform=android&user_id=1") })

        server!!.close()
        assertEquals(Layers.LAYER_DEFAULT, EllaToApi.ai(face()).model)
    }

    @Test
    fun tonWalletLinksShowsBalanceAndNftItems() {
        start()
        val client = EllaTo.tonApiClient!!
        var oauth: OAuthData? = null
        val flow = client.newOAuth()
        flow.requestOAuth { oauth = it }
        TestEnv.idleUntil { oauth != null }
        assertTrue(oauth!!.qrCodeLink.contains("return_url=ellato://tonapi/auth"))
        flow.destroy()

        val address = linkWallet()
        assertEquals(address, client.address)
        // 2_500_000_000 in the server's account map reads back as a balance of 2.5, a factor of
        // 10^9.
        server!!.accounts[address] = 2_500_000_000
        server!!.addNftItem(address, "EQAvatarCollection", "1;2;3;83")
        server!!.addNftItem(address, "EQOther", "1;4")
        // Only the first item is both owned by the address and in EQAvatarCollection, so exactly
        // one item and one avatar are expected.
        server!!.addNftItem("EQsomeoneElse", "EQAvatarCollection", "1;5")

        // Calling init again makes the SDK fetch the balance from the server.
        EllaTo.init(app)
        TestEnv.idleUntil { EllaTo.balanceWallet == 2.5f }
        assertEquals(2.5f, EllaToApi.tonBalance(address).balance)
        assertEquals(1, EllaTo.tonApiClient!!.getNFTItems("EQAvatarCollection").length())
        assertEquals(listOf("1;2;3;83"), EllaTo.tonApiClient!!.getNFTAvatars("EQAvatarCollection").map { it.layers.value })
    }

    @Test
    fun tonKeeperOpensTheWalletAndLogsInOnItsReturn() {
        start()
        // checkActivities(true) makes startActivity fail for intents that no activity resolves, so
        // the activities registered decide where requestAuth goes.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        // With only a browser for https, requestAuth opens the store intent. Once an activity in
        // TonKeeper.appPackage also handles https, it targets that package.
        TonKeeper.requestAuth(activity)
        assertEquals(TonKeeper.getStoreIntent().data, shadowOf(app).nextStartedActivity.data)

        val wallet = ComponentName(TonKeeper.appPackage, "Wallet")
        shadowOf(app.packageManager).addActivityIfNotPresent(wallet)
        shadowOf(app.packageManager).addIntentFilterForActivity(wallet, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        TonKeeper.requestAuth(activity)
        assertEquals(TonKeeper.appPackage, shadowOf(app).nextStartedActivity.`package`)

        val contract = TonKeeperForResult()
        // The return is accepted only with a tonlogin value. parseResult then returns true, and
        // the SDK calls the server's login with the value minus its trailing dot. After that,
        // TonKeeperAuthState is emitted and TonKeeper counts as linked.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("https://avatar-sdk.example/api/tonkeeper/login?tonlogin=alice."))
        assertFalse(contract.hasSupportIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://avatar-sdk.example/api/tonkeeper/login"))))
        assertTrue(contract.hasSupportIntent(back))
        assertFalse(TonKeeper.isLinked())
        assertTrue(contract.parseResult(back))
        TestEnv.idleUntil { Event.TonKeeperAuthState in events }
        assertTrue(TonKeeper.isLinked())
        assertTrue(server!!.requests.any { it == "GET /api/tonkeeper/login?tonlogin=alice" })
    }

    @Test
    fun nftAvatarsListOwnedAndPendingMints() {
        start()
        val address = linkWallet()
        // The server holds one owned avatar item, and one mint is started through the API; the
        // mint and its status both start as NEW.
        server!!.addNftItem(address, "EQAvatarCollection", "1;2;3;83")
        val mint = MintAvatarNewMethod(Layers("1;4;5;84"), address, null).execute()
        assertEquals("NEW", mint.status)
        assertEquals("NEW", MintAvatarStatusMethod(mint.id).execute().status)

        // Recording the pending mint locally makes hasLayers true for its layers at once.
        NFTManager.getInstance().addAvatar(AvatarNFTData("", Layers("1;4;5;84"), mint.id, 0))
        assertTrue(NFTManager.getInstance().hasLayers(Layers("1;4;5;84")))

        restartNftManager()
        // Waits for the NFTAvatars event that matches the manager's list. Pending mints come
        // first, then owned items, and the pending entry carries isProcess and its mint id.
        TestEnv.idleUntil { events.any { it is Event.NFTAvatars && it.list == NFTManager.getInstance().avatars() } }
        val listed = NFTManager.getInstance().avatars()
        assertEquals(listOf("1;4;5;84", "1;2;3;83"), listed.map { it.layers.value })
        assertTrue(listed[0].isProcess)
        assertEquals(mint.id, listed[0].mintProcessId)
    }

    @Test
    fun aPaidMintLeavesThePendingList() {
        // Billing answers unpaid on its own; this test alone switches it to paid.
        val paid = object : StandInServer() {
            // SUCCESS with a minted address makes the stored pending mint resolve when the manager
            // restarts.
            override fun mintStatus(id: String) = "SUCCESS"
            override fun mintAddress(id: String) = "EQminted"
        }
        start(paid)
        val address = linkWallet()
        val mint = MintAvatarNewMethod(Layers("1;4;5;84"), address, null).execute()
        assertEquals("EQminted", MintAvatarStatusMethod(mint.id).execute().address)
        NFTManager.getInstance().addAvatar(AvatarNFTData("", Layers("1;4;5;84"), mint.id, 0))

        restartNftManager()
        TestEnv.idleUntil { events.any { it is Event.NFTAvatars && it.list == NFTManager.getInstance().avatars() } }
        // On restart the mint is announced as NFTAvatarMinted, it leaves the list, and its entry
        // under its id in the processNFT preferences is removed.
        assertEquals(listOf("1;4;5;84"), events.filterIsInstance<Event.NFTAvatarMinted>().map { it.layers.value })
        assertEquals(emptyList<AvatarNFTData>(), NFTManager.getInstance().avatars())
        assertNull(app.getSharedPreferences("processNFT", 0).getString(mint.id, null))
    }
}

/*
 * Checks the parsing rules of the SDK's data classes: the v2 editor from the bundled JSON, the v1
 * editor response, server responses and the bodies that API methods send. The editor files are
 * read by a path relative to the working directory, so the tests expect to run from the module
 * root. Malformed input must throw, except where a parser returns null for missing data.
 */
package io.ellato.sdk.api

import android.os.Parcel
import io.ellato.sdk.TestEnv
import io.ellato.sdk.api.method.MintAvatarNewMethod
import io.ellato.sdk.data.AIResponse
import io.ellato.sdk.data.AvatarNFTData
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.data.PushData
import io.ellato.sdk.data.TonKeeperAuth
import io.ellato.sdk.data.editor.SFEditor
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    /**
     * Read once per test instance. Tests that remove keys work on a copy, so this object stays
     * whole.
     */
    private val editorV2 = JSONObject(File("src/main/res/raw/default_editor_v2.json").readText())

    @Test
    fun editorJsonParsesRoundTripsAndRejectsMissingKeys() {
        val editor = SFEditor(editorV2)
        // A Parcel round trip is compared as JSON, so writing and reading the parcel must keep
        // every field. The next check feeds toJSON back into the constructor.
        val parcel = Parcel.obtain().apply { writeParcelable(editor, 0); setDataPosition(0) }
        val copy = parcel.readParcelable<SFEditor>(SFEditor::class.java.classLoader)!!
        assertEquals(editor.toJSON().toString(), copy.toJSON().toString())
        assertEquals(SFEditor(editor.toJSON()).toJSON().toString(), editor.toJSON().toString())
        assertEquals(1, editor.nft.getUserLikeAvatarMintPrice())
        assertEquals("glasses", editor.getLayerInfo("41")!!.subsection)
        assertTrue(editor.getLayerInfo("25")!!.forWoman)
        assertTrue(editor.getLayerInfo("84")!!.hasColor)
        // The copy through toString leaves editorV2 intact; without nft the constructor throws
        // JSONException.
        assertThrows(JSONException::class.java) { SFEditor(JSONObject(editorV2.toString()).apply { remove("nft") }) }

        val v1 = EditorResponse.parse(File("src/main/res/raw/default_editor.json").readText())
        assertTrue(v1.findSubsectionByLayer("0")!!.name == "glasses")
        // A subsection whose only layer is "0" reports isEmptyLayers.
        assertTrue(EditorResponse.Subsection("x", arrayOf("0"), arrayOf()).isEmptyLayers)
        assertEquals(arrayOf("338", "339", "340").toList(), v1.backgrounds.toList())
        // This colour entry with hash "red" makes parse throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            EditorResponse.parse("""{"prices":{},"sections":[{"name":"a","subsections":[{"name":"b","layers":[],"colors":[{"id":1,"hash":"red"}]}]}]}""")
        }
    }

    @Test
    fun responsesParseTheirFieldsOrFail() {
        assertEquals(listOf(3, 4), AIResponse("""{"model":"1;2","stickers":[3,4]}""").stickers)
        // A response with only an error has no model and throws JSONException. address throws
        // NoSuchElementException on an empty payload. NFT data without metadata or a layers
        // attribute parses to null.
        assertThrows(JSONException::class.java) { AIResponse("""{"error":"image"}""") }
        assertThrows(NoSuchElementException::class.java) { TonKeeperAuth(JSONObject("""{"client_id":"c","payload":[]}""")).address() }
        assertNull(AvatarNFTData.parse(JSONObject("""{"address":"a","index":1,"metadata":{"attributes":[]}}""")))
        assertNull(AvatarNFTData.parse(JSONObject("""{"address":"a","index":1}""")))
        assertEquals("2;338", AvatarNFTData.parse(JSONObject("""{"address":"a","index":1,"metadata":{"attributes":[{"layers":"2;338"}]}}"""))!!.layers.value)
    }

    @Test
    fun methodsSendTheirQueryAndJsonBodies() {
        TestEnv.start().use { server ->
            val mint = MintAvatarNewMethod(Layers("1;2"), "EQw", PushData("area", token = "t")).execute()
            val body = server.mints[mint.id]!!
            assertEquals("1;2", body.getString("layers"))
            assertEquals("EQw", body.getString("wallet"))
            assertEquals("t", body.getString("push_token"))
            assertEquals("android", body.getString("push_platform"))

            // The wallet is URL-encoded into the query: the space becomes %20 and & becomes %26.
            EllaToApi.tonBalance("EQ a&b")
            assertTrue(server.requests.contains("GET /api/tonkeeper/balance?wallet=EQ%20a%26b"))
        }
    }
}

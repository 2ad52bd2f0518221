/*
 * Drives the public EllaTo rendering API end to end against RenderPageShadow and the local server
 * that TestEnv.start opens before each test. Requests go through several paths: EllaTo.submit,
 * getBase64, preloadLayers, and the older render/action builder and Layers extensions. The shadow
 * answers each renderPNG script with a PNG filled with colorOf(layers), so the tests compare
 * pixels with that colour. They tell a fresh render from a memory-cache hit by counting the
 * renderPNG scripts in RenderPageShadow.scripts.
 */
package io.ellato.sdk.render

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.util.Base64
import io.ellato.sdk.EllaTo
import io.ellato.sdk.TestEnv
import io.ellato.sdk.TestEnv.app
import io.ellato.sdk.api.Layers
import io.ellato.sdk.extensions.base64
import io.ellato.sdk.extensions.bitmap
import io.ellato.sdk.extensions.render
import io.ellato.sdk.render.processor.PostProcessorBlur
import io.ellato.sdk.render.processor.PostProcessorCircle
import io.ellato.stubs.render.RenderPageShadow
import io.ellato.stubs.render.RenderPageShadow.Companion.colorOf
import io.ellato.stubs.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderTest {
    /**
     * Set in setUp and closed in tearDown around every test.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = TestEnv.start()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Submits the request and idles until the callback delivers a bitmap. The callback also
     * asserts that it runs on the main looper.
     */
    private fun render(request: RenderRequest): Bitmap {
        var result: Bitmap? = null
        EllaTo.submit(app, request) { bitmap, _ ->
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            result = bitmap
        }
        TestEnv.idleUntil { result != null }
        return result!!
    }

    private fun renderScripts() = RenderPageShadow.scripts.filter { it.startsWith("renderPNG") }

    @Test
    fun submitGivesBitmapsOfTheRequestedSizeShapeAndDepth() {
        val square = render(RenderRequest.Builder("1;2;3").setSize(64).build())
        assertEquals(64, square.width)
        // Without setRGB565(false) the result is RGB_565, which has no alpha, so the shape checks
        // below turn it off.
        assertEquals(Bitmap.Config.RGB_565, square.config)

        val circle = render(RenderRequest.Builder("1;2;3").setSize(64).circle().setRGB565(false).build())
        assertEquals(Bitmap.Config.ARGB_8888, circle.config)
        // For a 64 px circle of radius 32, (1, 1) lies outside and stays transparent, while (2,
        // 32) is just inside the left edge.
        assertEquals(0, Color.alpha(circle.getPixel(1, 1)))
        assertEquals(colorOf("1;2;3"), circle.getPixel(32, 32))
        assertEquals(255, Color.alpha(circle.getPixel(2, 32)))

        // The hexagon's flat left side lies right of x = 32 - 32 * sqrt(3) / 2, which the circle reaches.
        val polygon = render(RenderRequest.Builder("1;2;3").setSize(64).polygon().setRGB565(false).build())
        // The hexagon's left side is at about 32 - 27.7 = 4.3, so x = 2 is outside it.
        assertEquals(0, Color.alpha(polygon.getPixel(2, 32)))
        assertEquals(colorOf("1;2;3"), polygon.getPixel(32, 32))
    }

    @Test
    fun postProcessorsRunInTheirOrder() {
        // Reads the alpha at (3, 12), just outside the 64 px circle: its distance from (32, 32) is
        // sqrt(29² + 20²) ≈ 35.2, beyond radius 32.
        fun edgeAlpha(vararg processors: io.ellato.sdk.render.processor.PostProcessor) = render(
            RenderRequest.Builder("7;8").setSize(64).setRGB565(false).addPostProcessors(processors.toList()).build()
        ).let { Color.alpha(it.getPixel(3, 12)) }

        // Blurring after the circle spreads it past its edge; cutting the circle last leaves it sharp.
        assertTrue(edgeAlpha(PostProcessorCircle.INSTANCE, PostProcessorBlur(0.5f, 3)) > 0)
        assertEquals(0, edgeAlpha(PostProcessorBlur(0.5f, 3), PostProcessorCircle.INSTANCE))
    }

    @Test
    fun base64IsThePagesPngInBothForms() {
        var plain: String? = null
        // The same request is made twice: once with a callback that gets bare Base64 text, and
        // once as a call inside launchUI that returns a data URI.
        EllaTo.getBase64(app, RenderRequest.Builder("4;5").setSize(40).build()) { plain = it }
        var uri: String? = null
        EllaTo.launchUI { uri = EllaTo.getBase64(app, RenderRequest.Builder("4;5").setSize(40).build()) }
        TestEnv.idleUntil { plain != null && uri != null }

        // Decoding yields the page's PNG, so its width and centre colour show that the requested
        // size and layers came through.
        val bytes = Base64.decode(plain, Base64.DEFAULT)
        val png = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(40, png.width)
        assertEquals(colorOf("4;5"), png.getPixel(20, 20))
        assertEquals("data:image/png;base64,$plain", uri)
    }

    @Test
    fun memoryCacheServesTheSameKeyUntilSkippedOrTooSmall() {
        val request = RenderRequest.Builder("1;2").setSize(32).build()
        render(request)
        render(request)
        // The repeated request is served from the memory cache, so only one renderPNG script was
        // sent.
        assertEquals(1, renderScripts().size)

        // setSkipMemoryCache forces a new render even though the key is unchanged.
        render(RenderRequest.Builder("1;2").setSize(32).setSkipMemoryCache().build())
        assertEquals(2, renderScripts().size)

        // A cache of size 1 is too small to keep a 32 px bitmap, so both following requests
        // render: 2 + 2 = 4 scripts.
        EllaTo.cacheSize(1)
        render(RenderRequest.Builder("3;4").setSize(32).build())
        render(RenderRequest.Builder("3;4").setSize(32).build())
        assertEquals(4, renderScripts().size)
    }

    @Test
    fun cancelledRequestsNeverCallBackAndLeaveTheQueue() {
        val done = mutableListOf<String>()
        fun submit(layers: String) =
            EllaTo.submit(app, RenderRequest.Builder(layers).setSize(16).build()) { _, _ -> done += layers }

        submit("1")
        val second = submit("2")
        submit("3")
        submit("3")
        submit("4")
        // The second request is cancelled by the value submit returned, and both "3" requests by
        // their shared key.
        EllaTo.cancelSubmit(second)
        EllaTo.cancelSubmit(RenderRequest.Builder("3").setSize(16).build().key)
        TestEnv.idleUntil { done.size == 2 }
        // Idling on after two callbacks gives any cancelled request a chance to show up before the
        // asserts.
        TestEnv.idle()

        assertEquals(listOf("1", "4"), done)
        // Only "1" and "4" reached the page, so the cancelled requests left the queue instead of
        // rendering unseen.
        assertEquals(2, renderScripts().size)
    }

    @Test
    fun preloadSendsTheLayersInChunksOfNine() {
        // The 25 layer ids are split 9 + 9 + 7. Each preloadLayers script carries one JSON array,
        // whose length is read back.
        EllaTo.preloadLayers(app, Array(25) { "${it + 1}" })
        TestEnv.idle()

        val chunks = RenderPageShadow.scripts.filter { it.startsWith("preloadLayers") }
            .map { org.json.JSONArray(it.removePrefix("preloadLayers(").removeSuffix(");")).length() }
        assertEquals(listOf(9, 9, 7), chunks)
    }

    @Test
    fun olderRenderApiRunsOnTheSameLoader() {
        val layers = Layers("1;2;3;83")
        var bitmap: Bitmap? = null
        var base64: String? = null
        var result: RenderResult? = null
        EllaTo.launchUI {
            bitmap = layers.bitmap(app, size = 48)
            base64 = layers.base64(app, size = 48)
        }
        // A 24 px action with the circle processor, run through EllaTo.action alongside the Layers
        // extensions above.
        val action = EllaTo.render(layers).size(24).postProcessors(PostProcessorCircle.INSTANCE).action()
        EllaTo.action(app, action) { result = it }
        TestEnv.idleUntil { bitmap != null && base64 != null && result != null }

        assertEquals(48, bitmap!!.width)
        assertEquals(colorOf("1;2;3;83"), bitmap!!.getPixel(24, 24))
        assertTrue(base64!!.isNotEmpty())
        assertEquals(action.key(), result!!.key)
        // The circle processor leaves the corner pixel transparent.
        assertEquals(0, Color.alpha(result!!.bitmap.getPixel(0, 0)))
        // Size and processors enter the action key, so a plain render of the same layers gets a
        // different key.
        assertNotEquals(layers.render().action().key(), action.key())
    }
}

/*
 * Checks rules that need neither the page nor the server. The first test covers which
 * RenderRequest and RenderAction options enter a cache key, and in what order. The second covers
 * the geometry of the circle and blur processors. The third covers how JSExecutor holds scripts
 * until the page is loaded and then evaluates them one at a time in push order.
 */
package io.ellato.sdk.render

import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.ValueCallback
import io.ellato.sdk.render.processor.PostProcessorBlur
import io.ellato.sdk.render.processor.PostProcessorCircle
import io.ellato.sdk.render.webview.js.JSExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderRulesTest {

    @Test
    fun requestKeysHoldWhatChangesTheBitmapOnly() {
        // With setRGB565(false) the key is the bare layers. The next key, built without that call,
        // gains rgb565=true, so RGB565 is on unless turned off.
        val base = RenderRequest.Builder("1;2").setRGB565(false)
        assertEquals("1;2", base.build().key)
        assertEquals(
            "1;2&circle&blur(0.5,3)&size=64&shape=Circle&partial=true&outline=true&rgb565=true",
            RenderRequest.Builder("1;2").setSize(64).circle().setPartial().setOutline()
                .addPostProcessor(PostProcessorCircle.INSTANCE).addPostProcessor(PostProcessorBlur(0.5f, 3)).build().key
        )
        // Cache and animation options leave the key alone.
        assertEquals(base.build().key, base.setSkipMemoryCache().setBlink(false).setFadeDuration(90f).build().key)
        // Processor order is part of the key: circle then blur must not share a key with blur then
        // circle.
        assertNotEquals(
            RenderRequest.Builder("1").addPostProcessor(PostProcessorCircle.INSTANCE).addPostProcessor(PostProcessorBlur(1f, 1)).build().key,
            RenderRequest.Builder("1").addPostProcessor(PostProcessorBlur(1f, 1)).addPostProcessor(PostProcessorCircle.INSTANCE).build().key
        )
        // RenderAction builds its key in its own format, listing its processors under processors=.
        assertEquals("1;2&size=8&processors=circle&partial=true",
            RenderAction("1;2", 8, listOf(PostProcessorCircle.INSTANCE), true, true, false).key())
    }

    @Test
    fun processorsKeepTheirGeometry() {
        val wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // The circle crops a 300x200 bitmap to a square whose side is the shorter one, 200.
        val circle = PostProcessorCircle.INSTANCE.transform(wide)
        assertEquals(200, circle.width)
        assertEquals(200, circle.height)

        // Left half black, right half white: the blur keeps the size and greys the seam.
        val edge = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 0 until 20) for (y in 0 until 40) setPixel(x, y, Color.BLACK)
        }
        val blurred = PostProcessorBlur(0.5f, 2).transform(edge)
        assertEquals(40, blurred.width)
        val seam = Color.red(blurred.getPixel(20, 20))
        // Blurring mixes black (0) and white (255) across the seam, so the red channel at x = 20
        // must land between them, here 40 to 215. Pixel x = 1 is far enough from the seam to stay
        // black.
        assert(seam in 40..215) { "seam $seam" }
        assertEquals(Color.BLACK, blurred.getPixel(1, 20))
        assertEquals(PostProcessorBlur(0.5f, 2), PostProcessorBlur(0.5f, 2))
    }

    @Test
    fun executorRunsOneScriptAtATimeInPushOrderOnceLoaded() {
        var loaded = false
        val ran = mutableListOf<String>()
        val pending = mutableListOf<ValueCallback<String>?>()
        // The first lambda tells the executor whether the page is loaded. The second records each
        // evaluated script and keeps its callback, so the test decides when each evaluation ends.
        val executor = JSExecutor({ loaded }) { script, callback -> ran += script; pending += callback }

        executor.push("a")
        executor.push("b")
        executor.push("c")
        // While the page is not loaded, push only queues.
        assertEquals(emptyList<String>(), ran)

        loaded = true
        // ready() starts only the head, a, and b waits for a's callback.
        executor.ready()
        assertEquals(listOf("a"), ran)
        // c is removed while still queued, so after b finishes nothing else runs.
        executor.remove("c")
        pending.removeAt(0)!!.onReceiveValue(null)
        assertEquals(listOf("a", "b"), ran)
        pending.removeAt(0)!!.onReceiveValue(null)
        assertEquals(listOf("a", "b"), ran)

        // Removing the script being evaluated keeps the next one's turn.
        executor.push("d")
        executor.push("e")
        executor.remove("d")
        // Finishing d starts e, and ran shows that d had already been sent before it was removed.
        pending.removeAt(0)!!.onReceiveValue(null)
        assertEquals(listOf("a", "b", "d", "e"), ran)
        pending.removeAt(0)!!.onReceiveValue(null)

        // Removing a head that waits for the page hands its turn on once the page is ready.
        loaded = false
        executor.push("f")
        executor.push("g")
        executor.remove("f")
        loaded = true
        executor.ready()
        // f was never evaluated, and g is the only new entry.
        assertEquals(listOf("a", "b", "d", "e", "g"), ran)
    }
}

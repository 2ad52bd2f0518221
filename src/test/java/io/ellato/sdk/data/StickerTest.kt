/*
 * Checks sticker types. randomFew(3) yields one to four distinct types, each read back from a
 * sticker made on any layers, and every type has its own phantom drawable.
 */
package io.ellato.sdk.data

import android.graphics.drawable.BitmapDrawable
import io.ellato.sdk.TestEnv
import io.ellato.sdk.api.Layers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickerTest {

    @Test
    fun randomStickersReadBackAndEachTypeHasItsOwnPhantom() {
        val few = StickerType.randomFew(3)
        assertTrue(few.size in 1..4)
        assertEquals(few.size, few.toSet().size)
        few.forEach { assertEquals(it, Layers("1;2;3").asSticker(it).stickerType) }

        val colors = StickerType.values().map { type ->
            assertNotEquals(0, StickerPhantom.getResId(TestEnv.app, type))
            val bitmap = (StickerPhantom.getDrawable(TestEnv.app, type) as BitmapDrawable).bitmap
            bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        }
        // The centre pixels must all differ, so no two types share a phantom image.
        assertEquals(StickerType.values().size, colors.toSet().size)
    }
}

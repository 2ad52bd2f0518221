/*
 * Checks that an EllaToView built from XML attributes draws the colour computed for its layers,
 * cuts it to a circle with a red border, and redraws when its layers are set or cleared. Each
 * check lays the view out at 100 by 100 and waits for the render. It then draws the view into a
 * bitmap and reads single pixels.
 */
package io.ellato.sdk.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import io.ellato.sdk.R
import io.ellato.sdk.TestEnv
import io.ellato.sdk.api.Layers
import io.ellato.sdk.widget.EllaToView
import io.ellato.stubs.render.RenderPageShadow.Companion.colorOf
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EllaToViewTest {

    private fun EllaToView.snapshot(): Bitmap {
        // Lets the render arrive and its fade-in finish.
        TestEnv.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); true }
        // The bitmap matches the 100 by 100 layout, so the pixel coordinates below address the
        // view's own area.
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    }

    @Test
    fun showsTheRenderOfItsAttributesAndLayers() {
        TestEnv.start().use {
            val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sfv_layers, "1;2;3")
                .addAttribute(R.attr.sfv_size, "64")
                .addAttribute(R.attr.sfv_circle, "true")
                .addAttribute(R.attr.sfv_borderColor, "#FFFF0000")
                .addAttribute(R.attr.sfv_borderSize, "4px")
                .build()
            val view = EllaToView(TestEnv.app, attrs)
            val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
            view.measure(exactly, exactly)
            view.layout(0, 0, 100, 100)

            var shot = view.snapshot()
            assertEquals(colorOf("1;2;3"), shot.getPixel(50, 50))
            // Pixel (5, 5) lies outside the circle and must stay transparent, while (1, 50) on the
            // left edge falls within the 4px border.
            assertEquals(0, Color.alpha(shot.getPixel(5, 5)))
            assertEquals(Color.RED, shot.getPixel(1, 50))

            view.setLayers(Layers("4;5"))
            shot = view.snapshot()
            assertEquals(colorOf("4;5"), shot.getPixel(50, 50))

            // After clear the centre must turn transparent, so the previous render is not left on
            // screen.
            view.clear()
            shot = view.snapshot()
            assertEquals(0, Color.alpha(shot.getPixel(50, 50)))
        }
    }
}

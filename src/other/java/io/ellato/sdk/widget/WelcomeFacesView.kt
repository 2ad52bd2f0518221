/*
 * Shows a staggered grid of circular face renders that shifts as the device tilts. The init block
 * turns the layer strings into drawables in rows of four. onMeasure sets each row's horizontal
 * bounds, and onDraw stacks the rows with canvas translations. SensorParallax callbacks rewrite a
 * translation matrix that is applied before every draw. The attach and detach hooks start or stop
 * the sensor and connect or disconnect the drawable callbacks.
 */
package io.ellato.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import io.ellato.sdk.api.Layers
import io.ellato.sdk.extensions.getDp
import io.ellato.sdk.render.RenderRequest
import io.ellato.sdk.render.drawable.EllaToDrawable
import io.ellato.sdk.utils.SensorParallax
import kotlin.math.min

internal class WelcomeFacesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val rowSize = 4

    private val stickers = arrayOf(
        Layers("10;13;17;24;43;69;72;83;85;100;119;120;159;160;187;224;250;253;265;300;340"),
        Layers("0;1;11;13;23;28;68;69;72;83;91;119;125;159;160;187;219;238;253;265;310;337;3000;3220"),
        Layers("0;17;25;32;35;39;69;76;94;95;105;146;159;160;190;226;249;253;271;332;3002;3213;30,136"),
        Layers("1;11;13;15;20;40;69;74;93;95;130;133;159;160;202;224;235;255;265;291;351;3000;3213"),
        Layers("10;13;17;24;43;69;72;83;85;100;119;120;159;160;187;224;250;253;265;300;340"),
        Layers("1;13;19;21;37;69;76;83;85;119;122;125;159;160;203;224;241;253;265;300;318;3000;3208"),
        Layers("0;25;33;39;69;76;84;95;105;119;122;151;159;160;224;246;253;262;273;340;3007;3210;29,31"),
        Layers("10;13;17;24;43;69;72;83;85;100;119;120;159;160;187;224;250;253;265;300;340")
    )

    /**
     * Integer division: 8 stickers / 4 gives 2 rows, and any stickers past the last full row get
     * no drawable.
     */
    private val rowsCount = stickers.size / rowSize

    private val backgroundMatrix = Matrix()
    private val rows = mutableListOf<Array<EllaToDrawable>>()

    private val sensorParallax: SensorParallax =
        SensorParallax(context) { offsetX, offsetY ->
            backgroundMatrix.reset()
            // min keeps each offset at zero or below, so the grid only moves left or up; an
            // offsetX of 12 becomes 0, while -8 stays -8.
            backgroundMatrix.postTranslate(min(0f, offsetX), min(0f, offsetY))
            invalidate()
        }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.concat(backgroundMatrix)
        var y = 0f
        var x = 0f
        // Moves the whole grid left by half the measured width, so a 1080-wide view starts drawing
        // at x = -540.
        canvas.translate(-(measuredWidth / 2).toFloat(), 0f)

        rows.forEach { row ->
            val saveCount = canvas.save()
            canvas.translate(x, y)
            row.forEach { it.draw(canvas) }
            canvas.restoreToCount(saveCount)
            // Rows step down by faceSize + margin; x toggles, so rows 0, 2, … start flush and rows
            // 1, 3, … start half a face to the right.
            y += (faceSize + margin)
            // Shift every other row by half a face to stagger the grid
            x = if (x == 0f) faceSize / 2f else 0f
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Every row gets the same bounds, starting at margin with y = 0; vertical placement and
        // stagger come only from the translations in onDraw.
        rows.forEach { row ->
            var x = margin
            val y = 0
            row.forEach { drawable ->
                drawable.setBounds(x, y, x + faceSize, y + faceSize)
                x += faceSize + margin
            }
        }
    }

    /**
     * Claiming its own drawables lets their invalidations, such as during the fade-in, reach this
     * view and trigger a redraw.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        rows.forEach {
            it.forEach { drawable ->
                if (drawable == who) return true
            }
        }
        return super.verifyDrawable(who)
    }

    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sensorParallax.stop()
        // Clearing the callbacks drops the drawables' link to this view; onAttachedToWindow sets
        // them again.
        rows.forEach { it.forEach { drawable -> drawable.callback = null } }
    }

    /**
     * A temporary detach only pauses the sensor and leaves the drawable callbacks in place.
     */
    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        sensorParallax.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        sensorParallax.start()
        rows.forEach { it.forEach { drawable -> drawable.callback = this } }
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        sensorParallax.start()
    }

    init {
        // index runs through stickers in order, so row i, column j uses stickers[i * 4 + j].
        var index = 0
        for (i in 0 until rowsCount) {
            val row = mutableListOf<EllaToDrawable>()
            for (j in 0 until rowSize) {
                val drawable = EllaToDrawable(context)
                drawable.submitRequest(
                    RenderRequest.Builder(stickers[index])
                        .setFadeDuration(180f)
                        .setSize(312)
                        .circle().build()
                )
                row.add(drawable)
                index++
            }
            rows.add(row.toTypedArray())
        }
    }

    companion object {
        private val faceSize = getDp(124)
        private val margin = getDp(40)
    }
}

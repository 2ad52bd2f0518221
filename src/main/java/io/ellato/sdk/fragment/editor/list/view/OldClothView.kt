/*
 * Custom view that draws two EllaToDrawable instances, a back one holding the previous layers and
 * a front one holding the current layers, stacked into one picture. Setting layers moves the old
 * value to the back drawable before the new one goes to the front. Layout, bounds and the canvas
 * offset together place a square picture above the view's own area. Window attach and detach
 * events, including temporary ones, are passed to both drawables.
 */
package io.ellato.sdk.fragment.editor.list.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import io.ellato.sdk.api.Layers
import io.ellato.sdk.drawable.EllaToDrawable
import io.ellato.sdk.extensions.getDp
import io.ellato.sdk.utils.MeasureUtils

class OldClothView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        private val appendStickerSize = 52.getDp()
    }

    private val backEllaToDrawable = EllaToDrawable(context)
    private val frontEllaToDrawable = EllaToDrawable(context)

    /**
     * When true, the next change of layers leaves the back drawable empty instead of showing the
     * previous layers.
     */
    var clearPrev = false

    /**
     * Example: null to A gives back A and front A, because field takes the new value first; A to B
     * gives back A and front B, or back null if clearPrev is set.
     */
    var layers: Layers? = null
        set(value) {
            if (field != value) {
                if (field == null) {
                    field = value
                }

                if (clearPrev) {
                    backEllaToDrawable.setLayers(null)
                } else {
                    backEllaToDrawable.setLayers(field)
                }

                field = value
                frontEllaToDrawable.setLayers(value)
            }
        }

    init {
        // The back drawable is the only one with clip turned off; both render at size 372 with
        // partial off.
        backEllaToDrawable.apply {
            callback = this@OldClothView
            size = 372
            partial = false
            clip = false
        }

        frontEllaToDrawable.apply {
            callback = this@OldClothView
            size = 372
            partial = false
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val saveCount = canvas.save()
        // With appendStickerSize 100px and width 600, the height is 300 and the bounds are
        // 700x700. Translating by (-50, -400) places the picture from y -400 to 300, centred
        // across the width, with its bottom on the view's bottom edge.
        canvas.translate(
                -appendStickerSize / 2f,
                -(measuredHeight + appendStickerSize).toFloat()
        )
        backEllaToDrawable.draw(canvas)
        frontEllaToDrawable.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        frontEllaToDrawable.setBounds(0, 0, w + appendStickerSize, w + appendStickerSize)
        backEllaToDrawable.setBounds(0, 0, w + appendStickerSize, w + appendStickerSize)
    }

    /**
     * Without this, invalidation and scheduling requests from the two drawables would not be
     * accepted by the view.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return backEllaToDrawable == who
                || frontEllaToDrawable == who
                || super.verifyDrawable(who)
    }

    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Height is taken from half the measured width, so a 600 width gives a 300 height.
        super.onMeasure(widthMeasureSpec, MeasureUtils.makeSpecExactly(width / 2))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        backEllaToDrawable.onDetach()
        frontEllaToDrawable.onDetach()
    }

    /**
     * A temporary detach is treated like a full detach, and onFinishTemporaryDetach reattaches
     * both drawables.
     */
    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        backEllaToDrawable.onDetach()
        frontEllaToDrawable.onDetach()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        backEllaToDrawable.onAttach()
        frontEllaToDrawable.onAttach()
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        backEllaToDrawable.onAttach()
        frontEllaToDrawable.onAttach()
    }
}

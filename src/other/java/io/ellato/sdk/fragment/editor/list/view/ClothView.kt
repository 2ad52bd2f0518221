/*
 * Shows only the clothing part of an avatar render. Setting layers sends a 512-pixel partial
 * render request to the drawable. The drawable is square, the view width plus appendStickerSize on
 * each side, and onDraw shifts it up and left so only its lower strip fits in a view half as tall
 * as it is wide. Attaching makes the view the drawable's callback, and detaching clears it.
 */
package io.ellato.sdk.fragment.editor.list.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withSave

import io.ellato.sdk.api.Layers
import io.ellato.sdk.extensions.getDp
import io.ellato.sdk.render.RenderRequest
import io.ellato.sdk.render.drawable.EllaToWithoutBlink
import io.ellato.sdk.utils.MeasureUtils

class ClothView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val drawable = EllaToWithoutBlink(context)

    var layers: Layers? = null

        set(value) {
            field = value
            value?.let {
                drawable.submitRequest(RenderRequest.Builder(it).setSize(512).setPartial().build())
            }
        }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For w = 200, h = 100 and appendStickerSize = 60, the translation is (-30, -160). The
        // 260-pixel drawable then spans y -160..100, so only its bottom 100 rows show.
        canvas.withSave {
            // Shift the enlarged sticker so only its lower (clothing) part is visible
            translate(
                -(appendStickerSize / 2f),
                -(measuredHeight + appendStickerSize).toFloat()
            )
            drawable.draw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        drawable.setBounds(0, 0, w + appendStickerSize, w + appendStickerSize)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return drawable == who || super.verifyDrawable(who)
    }

    override fun hasOverlappingRendering() = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // The height is forced to exactly half the resolved width, whatever height spec the parent
        // gave.
        super.onMeasure(widthMeasureSpec, MeasureUtils.makeSpecExactly(defaultWidth / 2))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drawable.callback = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawable.callback = null
    }

    companion object {
        private val appendStickerSize = 52.getDp()
    }
}

/*
 * Cross-fades between consecutive sticker layers using two EllaToDrawable instances. When
 * layers changes, the previous value goes to the back drawable, which has clip off and so keeps
 * showing its old bitmap, and the new value goes to the front. draw paints the back drawable only
 * until the front has finished fading in. The setters copy shared settings to both drawables. The
 * host view must forward the callback, bounds, attach/detach and verifyDrawable calls.
 */
package io.ellato.sdk.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

import io.ellato.sdk.api.Layers

class EllaToFade(context: Context) {
    private val backDrawable = EllaToDrawable(context).apply {
        clip = false
    }
    private val frontDrawable = EllaToDrawable(context)

    var fadeDuration = 160f
        set(value) {
            field = value
            backDrawable.fadeDuration = value
            frontDrawable.fadeDuration = value
        }

    var partial = false
        set(value) {
            field = value
            backDrawable.partial = value
            frontDrawable.partial = value
        }

    var layers: Layers? = null
        set(value) {
            if (field == value) {
                return
            }
            // The back drawable must receive the old value before field is overwritten. On the
            // first assignment it receives null and shows nothing.
            backDrawable.setLayers(field)
            field = value
            frontDrawable.setLayers(value)
        }

    var size = 0
        set(value) {
            field = value
            backDrawable.size = value
            frontDrawable.size = value
        }

    var blur = false
        set(value) {
            field = value
            backDrawable.blur = value
            frontDrawable.blur = value
        }

    var placeholderType = EllaToDrawable.PlaceholderType.Fill
        set(value) {
            field = value
            backDrawable.placeholderType = value
            frontDrawable.placeholderType = value
        }

    var callback: Drawable.Callback? = null
        set(value) {
            field = value
            backDrawable.callback = value
            frontDrawable.callback = value
        }

    /**
     * The host view uses this to accept invalidations coming from either inner drawable.
     */
    fun verifyDrawable(who: Drawable): Boolean {
        return who == backDrawable || who == frontDrawable
    }

    fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        backDrawable.setBounds(left, top, right, bottom)
        frontDrawable.setBounds(left, top, right, bottom)
    }

    val bounds: Rect
        get() = backDrawable.bounds

    fun draw(canvas: Canvas) {
        // isFullDisplay equals isReady, so the back drawable is skipped only once the front bitmap
        // has fully faded in.
        if (!frontDrawable.isFullDisplay) {
            backDrawable.draw(canvas)
        }
        frontDrawable.draw(canvas)
    }

    fun onDetach() {
        backDrawable.onDetach()
        frontDrawable.onDetach()
    }

    fun onAttach() {
        backDrawable.onAttach()
        frontDrawable.onAttach()
    }
}

/*
 * Chainable builder that collects render options for one layers string and hands them to a Loader
 * as a RenderAction. Each setter changes this Render and returns it, and into or request builds
 * the action at call time. The loader then delivers a Bitmap or a String through the callback.
 */
package io.ellato.sdk.render

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import io.ellato.sdk.render.processor.PostProcessor
import kotlin.math.max

class Render(private val layers: String, private val loader: Loader) {
    private val postProcessors = ArrayList<PostProcessor>()
    private var size = 0
    private var skipMemoryCache = false
    private var partial = false
    private var outline = false

    fun into(context: Context, targetView: ImageView) {
        // A size left at 0 falls back to the larger measured side of the view. If the view has not
        // been measured yet, the size stays 0.
        if (size == 0) {
            size = max(targetView.measuredWidth, targetView.measuredHeight)
        }
        into(context) {
            targetView.setImageBitmap(it)
        }
    }

    fun disableMemoryCache(): Render {
        skipMemoryCache = true
        return this
    }

    fun partial(): Render {
        partial = true
        return this
    }

    fun outline(): Render {
        outline = true
        return this
    }

    fun size(size: Int): Render {
        this.size = size
        return this
    }

    fun postProcessors(postProcessor: PostProcessor): Render {
        postProcessors.add(postProcessor)
        return this
    }

    fun into(context: Context, callback: (Bitmap) -> Unit) {
        loader.execute(context, action(), callback)
    }

    fun request(context: Context, callback: (String) -> Unit) {
        loader.request(context, action(), callback)
    }

    /**
     * The action reads the options at the moment of the call, so setters chained after into or
     * request do not affect that load.
     */
    fun action() = RenderAction(layers, size, postProcessors, skipMemoryCache, partial, outline)
}

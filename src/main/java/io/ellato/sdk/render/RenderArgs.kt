/*
 * Holds the options for one render, plus a list of post-processors that are added without
 * duplicates.
 */
package io.ellato.sdk.render

import io.ellato.sdk.render.processor.PostProcessor

data class RenderArgs(
    var shape: RenderShape = RenderShape.Square,
    var blur: Boolean = false,
    var partial: Boolean = false,
    var outline: Boolean = false,
    var size: Int = 0,
    var shimmer: Boolean = true,
    var blink: Boolean = true,
    var rgb565: Boolean = true,
    var fadeDuration: Float = 0f,
    private val postProcessors: ArrayList<PostProcessor> = ArrayList()
)
{
    fun addPostProcessor(postProcessor: PostProcessor)
    {
        // Duplicates are judged by equals.
        if (!postProcessors.contains(postProcessor))
        {
            postProcessors.add(postProcessor)
        }
    }

    /**
     * Returns the backing list itself, so callers' changes alter these args.
     */
    fun getPostProcessors(): ArrayList<PostProcessor> = postProcessors
}

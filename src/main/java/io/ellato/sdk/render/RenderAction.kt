/*
 * Immutable description of one render request; key() turns it into a string identifying the
 * request.
 */
package io.ellato.sdk.render

import io.ellato.sdk.render.processor.PostProcessor

data class RenderAction(
        val layers: String,
        val size: Int,
        val postProcessors: List<PostProcessor>,
        val skipMemoryCache: Boolean,
        val partial: Boolean,
        val outline: Boolean
) {
    /**
     * Example: layers "L", size 512, partial true gives "L&size=512&partial=true". A size of 0,
     * false flags and skipMemoryCache never appear in the key.
     */
    fun key(): String {
        val list = arrayListOf<String>()

        list.add(layers)
        if (size > 0) {
            list.add("size=$size")
        }

        val pp = postProcessorsKey()
        if (pp.isNotEmpty()) {
            list.add("processors=$pp")
        }

        if (partial) {
            list.add("partial=true")
        }

        if (outline) {
            list.add("outline=true")
        }
        return list.joinToString("&")
    }

    private fun postProcessorsKey() = postProcessors.joinToString("&", transform = PostProcessor::key)
}

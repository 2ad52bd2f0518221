package io.ellato.sdk.render

import io.ellato.sdk.api.Layers
import io.ellato.sdk.render.processor.PostProcessor

class RenderRequest(
    /**
     * Encoded layers
     * @see Layers
     */
    val layers: String,

    /**
     * Desired size (width / height)
     */
    val size: Int,

    /**
     * Image shape
     * @see RenderShape
     */
    val shape: RenderShape,

    /**
     * List of post processors
     * @see PostProcessor
     */
    val postProcessors: List<PostProcessor>,

    /**
     * Generate bitmap with transparency
     */
    val partial: Boolean,

    /**
     * Generate bitmap with outline (stroke)
     */
    val outline: Boolean,

    /**
     * Don't use cached bitmaps with same request key
     */
    val skipMemoryCache: Boolean,

    /**
     * Draw sprite blink animation
     */
    val blink: Boolean,

    val rgb565: Boolean,

    /**
     * Image change fade animation duration
     */
    val fadeDuration: Float,
) {
    /**
     * Request key is a concatenation of parameters that affect result bitmap
     *
     * Used in cache hash and in the result as identifier
     */
    val key by lazy {
        // Layers and post-processor keys come first, so two requests with the same layers but
        // different post-processors still get different keys.
        val components = arrayListOf(layers, key(postProcessors))
        // A size of 0 or less means no size was set, so it is left out of the key. Builder default
        // 0 gives no "size=" entry.
        if (size > 0) {
            components.add("size=" + size)
        }
        // Square is the default shape and adds nothing, so a square request keys the same as one
        // with no shape at all.
        if (shape != RenderShape.Square) {
            components.add("shape=" + shape)
        }
        if (partial) {
            components.add("partial=" + partial)
        }
        if (outline) {
            components.add("outline=" + outline)
        }
        if (rgb565) {
            // rgb565 is in the key because it changes the bitmap format, even though the Builder
            // turns it on by default.
            components.add("rgb565=true")
        }
        // Empty strings are dropped, so empty layers or no post-processors leave no "&&" or
        // leading "&". For example "L", no processors and size 128 gives "L&size=128".
        components.filter(String::isNotEmpty).joinToString("&")
    }

    /**
     * The key is returned so logging shows the same identifier that is used for caching.
     */
    override fun toString() = key

    companion object {
        private fun key(postProcessors: List<PostProcessor>): String {
            // Order matters: the same processors added in a different order give a different key.
            return postProcessors.joinToString(separator = "&") { it.key() }
        }
    }

    class Builder(private val layers: String) {
        constructor(layers: Layers) : this(layers.value)

        /**
         * skipMemoryCache, blink and fadeDuration are kept out of the key, so changing them alone
         * still hits the same cached bitmap.
         */
        private var size = 0
        private var shape = RenderShape.Square
        private val postProcessors: MutableList<PostProcessor> = ArrayList()
        private var partial = false
        private var outline = false
        private var skipMemoryCache = false
        /**
         * Blink and RGB565 are on by default and must be turned off explicitly.
         */
        private var blink = true
        private var rgb565 = true
        private var fadeDuration = 0f

        fun setSize(size: Int): Builder {
            this.size = size
            return this
        }

        fun setFadeDuration(duration: Float): Builder {
            this.fadeDuration = duration
            return this
        }

        fun addPostProcessor(postProcessor: PostProcessor): Builder {
            postProcessors.add(postProcessor)
            return this
        }

        fun addPostProcessors(list: List<PostProcessor>): Builder {
            postProcessors.addAll(list)
            return this
        }

        /**
         * Reduce colors to 65,536 (2 bytes per pixel)
         */
        fun setRGB565(rgb565: Boolean = true): Builder {
            this.rgb565 = rgb565
            return this
        }

        /**
         * Generate bitmap with transparent parts
         */
        fun setPartial(partial: Boolean = true): Builder {
            this.partial = partial
            return this
        }

        /**
         * Generate bitmap with outline (stroke)
         */
        fun setOutline(outline: Boolean = true): Builder {
            this.outline = outline
            return this
        }

        fun setBlink(blink: Boolean = true): Builder {
            this.blink = blink
            return this
        }

        fun setShape(shape: RenderShape): Builder {
            this.shape = shape
            return this
        }

        fun circle() = setShape(RenderShape.Circle)

        fun polygon() = setShape(RenderShape.Polygon)

        fun setSkipMemoryCache(skipMemoryCache: Boolean = true): Builder {
            this.skipMemoryCache = skipMemoryCache
            return this
        }

        fun build() = RenderRequest(
            layers,
            size,
            shape,
            postProcessors,
            partial,
            outline,
            skipMemoryCache,
            blink,
            rgb565,
            fadeDuration,
        )
    }
}

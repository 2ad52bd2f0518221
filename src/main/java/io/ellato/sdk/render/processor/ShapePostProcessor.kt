package io.ellato.sdk.render.processor

import io.ellato.sdk.render.RenderShape

/**
 * Processors that crop the image to a shape; share names that shape.
 */
sealed interface ShapePostProcessor : PostProcessor {
    val share: RenderShape
}

package io.ellato.sdk.render.processor

import io.ellato.sdk.render.RenderShape

/**
 * Processors that crop the image to a shape; shape tells which.
 */
sealed interface ShapePostProcessor : PostProcessor {
    val shape: RenderShape
}

/*
 * Lists the sprite shapes and maps Circle and Polygon to the INSTANCE of their post-processor
 * classes, so Square gets no shaping post-processor.
 */
package io.ellato.sdk.render

import io.ellato.sdk.render.processor.PostProcessor
import io.ellato.sdk.render.processor.PostProcessorCircle
import io.ellato.sdk.render.processor.PostProcessorPolygon

/**
 * Sprite image shape (Square, Circle, Polygon)
 */
enum class RenderShape {
    Square,
    Circle,
    Polygon;

    fun getPostProcessor(): PostProcessor? {
        if (this == Circle) {
            return PostProcessorCircle.INSTANCE
        }
        if (this == Polygon) {
            return PostProcessorPolygon.INSTANCE
        }
        // Square falls through to null here.
        return null
    }
}

/*
 * Models the editor list's rows as a sealed hierarchy. Each row kind has a view type constant and
 * an id taken from the hash of a prefixed string, so rows of different kinds with equal content
 * get different ids. Layer rows also work out two things from their subsection name: preview zoom
 * parameters and the subsections whose layers the preview must hide. The layer holder reads both.
 */
package io.ellato.sdk.fragment.editor.list.item

import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import java.util.Locale

sealed class Item(val type: Int, open val id: Long) {
    companion object {
        const val TITLE_TYPE = 1
        const val COLORS_TYPE = 2
        const val LAYER_TYPE = 3
        const val BACKGROUND_TYPE = 4
        const val CLOTH_TYPE = 5
        const val EMPTY_TYPE = 6

        /**
         * True for layer, cloth and empty rows; title, colors and background rows give false.
         */
        fun hasLayerItem(type: Int) =
            type == LAYER_TYPE || type == CLOTH_TYPE || type == EMPTY_TYPE
    }

    data class Title(val title: String) : Item(TITLE_TYPE, "title:${title}".hashCode().toLong())
    data class Colors(val colors: Array<EditorResponse.Color>) :
        Item(COLORS_TYPE, "colors:${colors}}".hashCode().toLong()) {

        /**
         * True if the id of any color, as a string, appears in the given layers.
         */
        operator fun contains(layers: Layers): Boolean {
            return this.colors.any { layers.contains(it.id.toString()) }
        }

        /**
         * A data class compares array properties by reference, so equals and hashCode are
         * overridden to use array contents.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Colors

            if (!colors.contentEquals(other.colors)) return false

            return true
        }

        override fun hashCode(): Int {
            return colors.contentHashCode()
        }
    }

    data class Layer(val layer: Layers, val subsection: String) :
        Item(LAYER_TYPE, "layer:${layer}".hashCode().toLong()) {
        data class Params(val scale: Float, val translateX: Float, val translateY: Float) {
            /**
             * True only for the identity parameters, which lets the holder skip the matrix
             * transform.
             */
            val isEmpty = scale == 1f && translateX == 0f && translateY == 0f
        }

        /**
         * Matching is case-insensitive through Locale.ROOT lowercasing, so "Eyes" and "EYES" both
         * match.
         */
        val eyesSubsection = subsection.lowercase(Locale.ROOT) == "eyes"
        val eyeBrowsSubsection = subsection.lowercase(Locale.ROOT) == "eyebrows"
        val noseSection = subsection.lowercase(Locale.ROOT) == "nose"
        val mouthSection = subsection.lowercase(Locale.ROOT) == "mouth"
        val headSubsection = subsection.lowercase(Locale.ROOT) == "head"
        val facelinesSubsection = subsection.lowercase(Locale.ROOT) == "facelines"
        val headSection = headSubsection || facelinesSubsection

        /**
         * Computed on each access, with the translation scaled by the zoom factor: eyes and
         * eyebrows get scale 1.5 and translation (-9, -36), mouth and nose get scale 2 and
         * translation (-12, -144).
         */
        val params
            get() = when {
                eyeBrowsSubsection || eyesSubsection -> Params(
                    1.5f,
                    translateX = -(6 * 1.5f),
                    translateY = -(24 * 1.5f)
                )
                mouthSection || noseSection -> Params(
                    2f,
                    translateX = -(6 * 2f),
                    translateY = -(72 * 2f)
                )
                else -> Params(1f, 0f, 0f)
            }

        /**
         * Subsection names whose layers fixLayers removes from the preview; nose and head rows
         * share the same seven names, and any other subsection removes nothing extra.
         */
        val removeSubsectionLayers
            get() = when {
                eyesSubsection || eyeBrowsSubsection ->
                    arrayOf(
                        "glasses",
                        "tattoos",
                        "accessories",
                        "masks"
                    )
                mouthSection -> arrayOf(
                    "masks",
                    "beard",
                    "bristle",
                    "moustache"
                )
                noseSection -> arrayOf(
                    "glasses",
                    "tattoos",
                    "accessories",
                    "masks",
                    "beard",
                    "bristle",
                    "moustache"
                )
                headSection -> arrayOf(
                    "glasses",
                    "tattoos",
                    "accessories",
                    "masks",
                    "beard",
                    "bristle",
                    "moustache"
                )
                else -> arrayOf<String>()
            }
    }

    data class Background(val layer: Layers) :
        Item(BACKGROUND_TYPE, "bg:${layer}".hashCode().toLong())

    data class Cloth(val layer: Layers) :
        Item(CLOTH_TYPE, "cloth:${layer}".hashCode().toLong())

    /**
     * The id depends only on the subsection, so empty rows for the same subsection share an id.
     */
    data class Empty(val subsection: String) :
        Item(EMPTY_TYPE, "empty:${subsection}".hashCode().toLong())
}

/*
 * Sealed base for list rows, each tagged with an integer view type.
 */
package io.ellato.sdk.fragment.editor_v2.pager.layers

sealed class Item(val type: Int) {

    companion object {
        const val COLORS_TYPE = 2
        const val LAYER_TYPE = 3
    }
}

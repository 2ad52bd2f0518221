/*
 * Holds the current layers from the arguments bundle and mirrors them into the view. Construction
 * pushes the first state at once. toggleSex replaces the layers and pushes again, choosing the
 * icon and the editor sections from the woman flag.
 */
package io.ellato.sdk.fragment.editor_v2

import android.os.Bundle

import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.editor.SFEditor

class EditorV2Presenter(
    private val view: EditorV2Contract.View,
    private val args: Bundle
) : EditorV2Contract.Presenter {

    /**
     * The !! makes construction throw if the bundle holds no parcelable under "layers".
     */
    private var layers: Layers = args.getParcelable("layers")!!
    private val editor: SFEditor = EllaTo.getEditorV2()

    /**
     * This runs after both property initializers above, so editor is already set when setupLayers
     * reads it.
     */
    init {
        setupLayers()
    }

    private fun setLayers(value: Layers) {
        layers = value
        setupLayers()
    }

    override fun toggleSex() {
        setLayers(layers.toggleSex())
    }

    private fun setupLayers() {
        view.setMainLayers(layers)
        if (layers.woman) {
            view.setSexIcon(R.drawable.ic_sex_female_24)
            view.setData(editor.sections.woman)
        } else {
            view.setSexIcon(R.drawable.ic_sex_male_24)
            view.setData(editor.sections.man)
        }
    }
}

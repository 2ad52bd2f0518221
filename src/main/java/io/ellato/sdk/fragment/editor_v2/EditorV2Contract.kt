/*
 * Declares the editor screen's view and presenter: the presenter pushes the layers, a sex icon and
 * the section data to the view, and the view can ask it to toggle sex.
 */
package io.ellato.sdk.fragment.editor_v2

import androidx.annotation.DrawableRes

import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.editor.SFEditorSection
import io.ellato.sdk.fragment.Contract

interface EditorV2Contract {

    interface View : Contract.View<Presenter> {
        fun setMainLayers(layers: Layers)
        fun setSexIcon(@DrawableRes resId: Int)
        fun setData(sections: Array<SFEditorSection>)
    }

    interface Presenter : Contract.Presenter {
        fun toggleSex()
    }

}

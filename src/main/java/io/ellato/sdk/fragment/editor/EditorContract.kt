/*
 * The presenter owns the working layer set and a changed flag and applies color, layer,
 * section-removal, sex and save edits. The view draws layers, priced sections, the active section
 * and the sex, and receives the final result.
 */
package io.ellato.sdk.fragment.editor

import androidx.collection.SimpleArrayMap
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.fragment.Contract

interface EditorContract {

  interface Presenter : Contract.Presenter {

    var currentLayers: Layers

    var isChanged: Boolean

    fun setColor(color: EditorResponse.Color)
    fun setLayer(layers: Layers)
    fun removeLayer(subsection: String)
    fun toggleSex()
    fun save()
  }

  interface View : Contract.View<Presenter> {

    fun setTemporaryLayers(layers: Layers, fade: Boolean)
    fun setSections(sections: Array<EditorResponse.Section>, prices: SimpleArrayMap<String, Int>)
    fun setActiveSection(position: Int)
    fun setSex(woman: Boolean)
    fun result(layers: Layers)
    fun updateChangedState()
  }
}

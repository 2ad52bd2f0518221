/*
 * Keeps the editor's working Layers and sends every change to the view. Each edit looks up a
 * subsection in EllaTo.editor and rebuilds the layers with a private replace helper. It then
 * assigns currentLayers, whose setter redraws the layers and the sex; the fade flag set just
 * before that assignment decides whether the redraw fades.
 */
package io.ellato.sdk.fragment.editor

import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse

class EditorPresenter(private val view: EditorContract.View) : EditorContract.Presenter {

  private val editor = EllaTo.getEditor()

  /**
   * The setter notifies the view on every assignment, including a repeated true.
   */
  override var isChanged: Boolean = false
    set(value) {
      field = value
      view.updateChangedState()
    }

  private var fade = false

  override var currentLayers: Layers = EllaTo.getCurrentLayers()
    set(value) {
      field = value
      view.setTemporaryLayers(value, fade)
      view.setSex(value.woman)
    }

  init {
    // The property initializer skips the setter, so this reassignment is what first draws the
    // layers and sex on the view.
    currentLayers = EllaTo.getCurrentLayers()
    view.setSections(editor.sections, editor.prices)
    view.setActiveSection(0)
  }

  override fun setColor(color: EditorResponse.Color) {
    isChanged = true

    val subsection = editor.findSubsectionByColor(color) ?: return

    // Only color edits fade; the other edits clear the flag before they assign.
    fade = true
    currentLayers = currentLayers.replace(subsection, color)
  }

  override fun setLayer(layers: Layers) {
    isChanged = true

    fade = false

    val subsection = editor.findSubsectionByLayer(layers.value) ?: return

    currentLayers = currentLayers.replace(subsection, layers.value)
  }

  override fun removeLayer(subsection: String) {
    fade = false
    currentLayers = currentLayers.removeLayerBySection(subsection)
  }

  override fun toggleSex() {
    fade = false

    currentLayers = currentLayers.toggleSex()
  }

  override fun save() {
    view.result(currentLayers)
  }

  private fun Layers.replace(subsection: EditorResponse.Subsection, item: String): Layers {
    var newLayers = this

    subsection.layers.forEach { layer ->
      if (contains(layer)) {
        newLayers = newLayers.minus(layer)
      }
    }

    // "0" stands for an empty choice: the subsection's layers are only removed
    if (item != "0") {
      newLayers = newLayers.plus(item)
    }

    return newLayers
  }

  /**
   * Removes every color id of the subsection that is already present, then adds the chosen one.
   * For example, with colors 3 and 4 and layers holding 3, choosing 4 leaves 4 but not 3.
   */
  private fun Layers.replace(subsection: EditorResponse.Subsection, item: EditorResponse.Color): Layers {
    var newLayers = this

    subsection.colors.forEach { color ->
      if (newLayers.contains(color.id.toString()))
        newLayers = newLayers.minus(color.id.toString())
    }

    newLayers = newLayers.plus(item.id.toString())

    return newLayers
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onStop() {
    super.onStop()
  }

  override fun onDestroy() {
    super.onDestroy()
  }

}

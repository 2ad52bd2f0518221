/*
 * Binds one layer option in the editor list. It sizes and positions a preview cell, builds a layer
 * string that previews the option on top of the current selection, and marks the cell active if
 * the option is already chosen. onBind resets the cell when the holder is reused for a different
 * adapter position, then sets the draw matrix from the item's params, then hands the composed
 * layers to the cell. fixLayers reads the shared editor's clothing, background and subsection
 * layer lists.
 */
package io.ellato.sdk.fragment.editor.list.holder

import android.view.ViewGroup
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.fragment.editor.list.cell.LayerCell
import io.ellato.sdk.fragment.editor.list.item.Item
import kotlin.math.roundToInt

class EditorLayerHolder(
    parent: ViewGroup,
    private val onClick: (Layers) -> Unit
) : EditorHolder<Item.Layer>(parent, R.layout.view_editor_layer) {
    private val editor = EllaTo.getEditor()
    private val layerCell = itemView as LayerCell

    /**
     * -1 means the holder has never been bound, so the first bind never resets the cell.
     */
    private var oldAdapterPosition = -1

    override fun onBind(item: Item.Layer, currentLayers: Layers, fade: Boolean) {
        layerCell.clearPrev = oldAdapterPosition != -1 && oldAdapterPosition != bindingAdapterPosition
        if (layerCell.clearPrev) layerCell.reset()
        oldAdapterPosition = bindingAdapterPosition

        // Render size follows the item's scale; for example, scale 2 gives twice renderSizeFixedX,
        // rounded to an int.
        layerCell.setRenderOriginalSize((LayerCell.renderSizeFixedX * item.params.scale).roundToInt())

        // The matrix is reset on each bind so transforms from an earlier item don't pile up; empty
        // params leave it as identity.
        layerCell.drawMatrix.reset()
        if (!item.params.isEmpty) {
            layerCell.drawMatrix.postTranslate(item.params.translateX, item.params.translateY)
            // Translation is applied before scaling, so the offset is scaled too; the horizontal
            // pivot is the centre of the fixed render width.
            layerCell.drawMatrix.postScale(
                item.params.scale, item.params.scale,
                LayerCell.renderSizeFixedX / 2f,
                186f
            )
        }

        layerCell.setLayers(Layers(fixLayers(currentLayers.value, item)), fade)
        layerCell.setActive(currentLayers.contains(item.layer.value))

        layerCell.setOnClickListener { onClick(item.layer) }
    }

    // Drops layers that conflict with the item's subsection, then appends the item's own layer.
    private fun fixLayers(layers: String, item: Item.Layer): String {
        val subsectionLayers = editor.getSubsectionLayers(item.subsection)

        val split = layers.split(Layers.LAYER_SEPARATOR)
        val newSplit = mutableListOf<String>()

        for (layerId in split) {
            when (layerId) {
                // Body layers are dropped from the composed string.
                Layers.LAYER_MAN_BODY, Layers.LAYER_WOMAN_BODY -> continue
            }
            if (layerId in editor.clothing || layerId in editor.backgrounds || layerId in subsectionLayers) continue
            if (item.removeSubsectionLayers.any { layerId in editor.getSubsectionLayers(it) }) continue
            newSplit.add(layerId)
        }

        newSplit.add(item.layer.value)

        return newSplit.joinToString(Layers.LAYER_SEPARATOR)
    }
}

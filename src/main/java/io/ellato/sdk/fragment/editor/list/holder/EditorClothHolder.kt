package io.ellato.sdk.fragment.editor.list.holder

import android.view.ViewGroup
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.drawable.CellBackground
import io.ellato.sdk.fragment.editor.list.item.Item
import io.ellato.sdk.fragment.editor.list.view.OldClothView

/**
 * A clothing cell: the current avatar wearing the item, framed in the accent colour while it is
 * worn.
 */
class EditorClothHolder(
    parent: ViewGroup,
    private val onClick: (Layers) -> Unit
) : EditorHolder<Item.Cloth>(parent, R.layout.view_editor_cloth) {
    private val clothView = itemView as OldClothView
    private val frame = CellBackground(parent.context).also { clothView.background = it }

    override fun onBind(item: Item.Cloth, currentLayers: Layers, fade: Boolean) {
        clothView.layers = currentLayers.replace(item.layer.value)
        frame.active = currentLayers.contains(item.layer.value)
        clothView.setOnClickListener { onClick(item.layer) }
    }
}

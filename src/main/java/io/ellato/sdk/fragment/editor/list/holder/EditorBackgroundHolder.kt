/*
 * Binds a background item to a swatch that renders the item's layer. A frame, set as the view's
 * background, is active while the current layers contain that layer's value. A click passes the
 * layer to onClick.
 */
package io.ellato.sdk.fragment.editor.list.holder

import android.view.ViewGroup
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.drawable.CellBackground
import io.ellato.sdk.fragment.editor.list.item.Item
import io.ellato.sdk.widget.EllaToView

/**
 * A background swatch rendered from its layer, framed in the accent colour while it is in use.
 */
class EditorBackgroundHolder(
    parent: ViewGroup,
    private val onClick: (Layers) -> Unit
) : EditorHolder<Item.Background>(parent, R.layout.view_editor_background) {
    /**
     * The layout root must be an EllaToView, or this cast throws when the holder is created.
     */
    private val backgroundView = itemView as EllaToView
    private val frame = CellBackground(parent.context).also { backgroundView.background = it }

    /**
     * fade is ignored here; each bind only sets the layers, the frame state and the click.
     */
    override fun onBind(item: Item.Background, currentLayers: Layers, fade: Boolean) {
        backgroundView.setLayers(item.layer)
        frame.active = currentLayers.contains(item.layer.value)
        backgroundView.setOnClickListener { onClick(item.layer) }
    }
}

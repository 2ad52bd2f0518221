package io.ellato.sdk.fragment.editor.list.holder

import android.view.ViewGroup
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.drawable.CellBackground
import io.ellato.sdk.fragment.editor.list.item.Item

/**
 * The "none" cell of a subsection: a click removes the subsection's layers, and the cell is
 * active while none of them is in use.
 */
class EditorEmptyHolder(
    parent: ViewGroup,
    private val onClickRemove: (String) -> Unit
) : EditorHolder<Item.Empty>(parent, R.layout.view_editor_empty) {
    private val frame = CellBackground(parent.context).also { itemView.background = it }

    override fun onBind(item: Item.Empty, currentLayers: Layers, fade: Boolean) {
        frame.active = !currentLayers.hasUseSubsection(item.subsection)
        itemView.setOnClickListener { onClickRemove(item.subsection) }
    }
}

/*
 * Binds a Colors item to a horizontal RecyclerView that uses SFColorsAdapter. The adapter is
 * rebuilt only when a different item is bound. Otherwise only the current layers are pushed, and
 * these decide which swatch is selected.
 */
package io.ellato.sdk.fragment.editor.list.holder

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.fragment.editor.list.adapter.SFColorsAdapter
import io.ellato.sdk.fragment.editor.list.item.Item

/**
 * A horizontal row of colour swatches; the swatch whose id is in the current layers is selected.
 */
class EditorColorsHolder(
    parent: ViewGroup,
    private val onClick: (EditorResponse.Color) -> Unit
) : EditorHolder<Item.Colors>(parent, R.layout.view_editor_colors) {
    /**
     * The layout root must be a RecyclerView, or this cast throws.
     */
    private val recyclerView = (itemView as RecyclerView).apply {
        layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
    }
    private var boundItem: Item.Colors? = null
    private var adapter: SFColorsAdapter? = null

    override fun onBind(item: Item.Colors, currentLayers: Layers, fade: Boolean) {
        // The comparison uses equals. Rebinding an equal item keeps the existing adapter and
        // swatch views, and only refreshes the selection.
        if (boundItem != item) {
            boundItem = item
            adapter = SFColorsAdapter(item.colors, onClick).also { recyclerView.adapter = it }
        }
        // This runs on every bind, including the first, so the selection always matches the
        // current layers.
        adapter?.setCurrentLayers(currentLayers)
    }
}

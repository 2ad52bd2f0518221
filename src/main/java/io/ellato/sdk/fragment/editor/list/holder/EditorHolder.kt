package io.ellato.sdk.fragment.editor.list.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import io.ellato.sdk.api.Layers
import io.ellato.sdk.fragment.editor.list.item.Item

/**
 * A row of the editor list, inflated from layoutRes; EditorAdapter binds each holder to the item
 * of its view type.
 */
abstract class EditorHolder<T : Item>(
    parent: ViewGroup,
    @LayoutRes layoutRes: Int
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    abstract fun onBind(item: T, currentLayers: Layers, fade: Boolean)

    /**
     * The adapter creates the holder from the item's type, so the cast holds.
     */
    @Suppress("UNCHECKED_CAST")
    fun bind(item: Item, currentLayers: Layers, fade: Boolean) {
        onBind(item as T, currentLayers, fade)
    }

    /**
     * A recycled row drops the click bound to its old item.
     */
    open fun recycle() {
        itemView.setOnClickListener(null)
    }

    /**
     * Called when the row leaves the window; rows that hold work override it.
     */
    open fun unbind() {}
}

/*
 * Shows a section heading in the editor list; the root view is the text view, and binding only
 * sets its text, ignoring the layers and fade arguments.
 */
package io.ellato.sdk.fragment.editor.list.holder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.fragment.editor.list.item.Item

class EditorTitleHolder(parent: ViewGroup) : EditorHolder<Item.Title>(parent, R.layout.view_title) {
    private val titleView = itemView as AppCompatTextView

    override fun onBind(item: Item.Title, currentLayers: Layers, fade: Boolean) {
        titleView.text = item.title
    }
}

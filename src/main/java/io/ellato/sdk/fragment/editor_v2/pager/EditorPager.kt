/*
 * Adapts editor sections into pages, one per section, each binding that section's subsections.
 * Assigning sections rebinds every page.
 */
package io.ellato.sdk.fragment.editor_v2.pager

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ellato.sdk.data.editor.SFEditorSection

import java.util.Locale

class EditorPager : RecyclerView.Adapter<EditorPagerHolder>() {

    var sections: Array<SFEditorSection> = emptyArray()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = sections.size

    /**
     * Capitalizes only the first character, so "tops" becomes "Tops" and "Tops" is left unchanged.
     * An empty name stays empty.
     */
    fun getTitle(position: Int): String =
        sections[position].name.replaceFirstChar {
            // Locale.ROOT keeps the casing the same whatever the device locale is.
            if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorPagerHolder =
        EditorPagerHolder(parent)

    override fun onBindViewHolder(holder: EditorPagerHolder, position: Int) {
        holder.bind(sections[position].subsections)
    }

}

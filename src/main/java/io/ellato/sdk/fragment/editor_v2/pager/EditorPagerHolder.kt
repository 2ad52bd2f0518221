/*
 * Each page inflates the editor child layout without attaching it to the parent, since the pager
 * adds it itself.
 */
package io.ellato.sdk.fragment.editor_v2.pager

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ellato.sdk.R
import io.ellato.sdk.data.editor.SFEditorSubsection

class EditorPagerHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.fragment_editor_child, parent, false)
) {

    /**
     * The cast throws if the layout's root is not a RecyclerView.
     */
    private val recyclerView = itemView as RecyclerView

    fun bind(subsections: Array<SFEditorSubsection>) {

    }

}

/*
 * Feeds a fixed array of editor colors into a RecyclerView, one ColorView row per entry. A row is
 * marked selected when the current layers contain that color's id as a string. Layers start from
 * EllaTo.currentLayers and are replaced through setCurrentLayers, which rebinds every row. A
 * click passes the bound color to the callback.
 */
package io.ellato.sdk.fragment.editor.list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.widget.ColorView

class ColorsAdapter(
    private val colors: Array<EditorResponse.Color>,
    private val onClick: (color: EditorResponse.Color) -> Unit
) : RecyclerView.Adapter<ColorsAdapter.Holder>() {

    private var layers: Layers = EllaTo.getCurrentLayers()

    fun setCurrentLayers(layers: Layers) {
        this.layers = layers
        // Any row's selected state may change with new layers, so every row is rebound rather than
        // a single position.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = this.colors[position]

        // Selection is a string match: a color with id 7 is shown selected only if
        // layers.contains("7") is true.
        holder.bind(item, layers.contains(item.id.toString()))
        holder.itemView.setOnClickListener {
            onClick.invoke(item)
        }
    }

    override fun getItemCount(): Int {
        return this.colors.count()
    }

    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.view_color,
            parent,
            false
        )
    ) {

        /**
         * The cast assumes R.layout.view_color inflates a ColorView as its root view; any other
         * root throws ClassCastException here.
         */
        private val colorView: ColorView = itemView as ColorView

        fun bind(color: EditorResponse.Color, selected: Boolean) {
            colorView.setColor(color.hash, selected)
        }

    }

}

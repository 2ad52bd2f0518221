/*
 * Shows a strip of colour swatches. A swatch is marked selected when the current layers contain
 * its colour id, and a tap passes that colour to onClick. setCurrentLayers swaps the layers and
 * rebinds every swatch.
 */
package io.ellato.sdk.fragment.editor.list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.widget.SFColorView

internal class SFColorsAdapter(private val colors: Array<EditorResponse.Color>,
                               private val onClick: (EditorResponse.Color) -> Unit) : RecyclerView.Adapter<SFColorsAdapter.Holder>() {

    /**
     * Taken from EllaTo at construction and replaced only through setCurrentLayers.
     */
    private var layers: Layers = EllaTo.getCurrentLayers()

    fun setCurrentLayers(layers: Layers) {
        this.layers = layers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val color = colors[position]

        // The colour counts as selected when layers contains its id as a decimal string, such as
        // "42" for id 42.
        holder.bind(color, layers.contains(color.id.toString()))

        // The listener is set again on each bind, so a recycled view reports the colour now at its
        // position.
        holder.itemView.setOnClickListener { onClick.invoke(color) }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    internal class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_color,
            parent,
            false)) {

        /**
         * The layout's root must be an SFColorView, or this cast throws when the holder is
         * created.
         */
        private val colorView = itemView as SFColorView

        fun bind(color: EditorResponse.Color, selected: Boolean) {
            colorView.setColor(color.hash, selected)
        }
    }
}

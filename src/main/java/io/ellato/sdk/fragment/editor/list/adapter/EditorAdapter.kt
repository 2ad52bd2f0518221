/*
 * Turns one editor section into a flat list of grid rows and binds them to holders by view type.
 * The list is built once in init. Each subsection that has colours adds a colour title and a
 * colour strip. Its layers then become cloth rows, background rows or titled layer rows, chosen by
 * the subsection's name. setCurrentLayers never changes the rows. It only replaces the layers and
 * fade flag that every bind passes to its holder. sectionLayers gathers the ids that got a row, in
 * the same order as the rows.
 */
package io.ellato.sdk.fragment.editor.list.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.RecyclerView
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.fragment.editor.list.holder.EditorBackgroundHolder
import io.ellato.sdk.fragment.editor.list.holder.EditorClothHolder
import io.ellato.sdk.fragment.editor.list.holder.EditorColorsHolder
import io.ellato.sdk.fragment.editor.list.holder.EditorEmptyHolder
import io.ellato.sdk.fragment.editor.list.holder.EditorHolder
import io.ellato.sdk.fragment.editor.list.holder.EditorLayerHolder
import io.ellato.sdk.fragment.editor.list.holder.EditorTitleHolder
import io.ellato.sdk.fragment.editor.list.item.Item
import java.util.Locale

/**
 * prices is only read for its keys: a layer id present there gets no row. The three callbacks are
 * passed unchanged to the holders that take them.
 */
internal class EditorAdapter(context: Context,
                             private val prices: SimpleArrayMap<String, Int>,
                             private val section: EditorResponse.Section,
                             private val onClickColor: (EditorResponse.Color) -> Unit,
                             private val onClickLayer: (Layers) -> Unit,
                             private val onClickRemove: (String) -> Unit) : RecyclerView.Adapter<EditorHolder<out Item>>() {

    /**
     * Rows in display order, filled only in init. Positions, view types and stable ids all index
     * this list.
     */
    private val items = arrayListOf<Item>()

    val name: String
        get() = section.name

    /**
     * Starts as EllaTo's current layers at construction, and afterwards changes only through
     * setCurrentLayers.
     */
    private var layers: Layers = EllaTo.getCurrentLayers()

    private var fade = false

    /**
     * Layer ids that get a row here, in list order; the pager passes them to
     * EllaTo.preloadLayers when the page is created.
     */
    val sectionLayers = arrayListOf<String>()

    /**
     * Rebinds every row, since each bind reads the current layers and fade. The row list itself
     * stays the same.
     */
    fun setCurrentLayers(layers: Layers, fade: Boolean) {
        this.layers = layers
        this.fade = fade

        notifyDataSetChanged()
    }

    init {

        section.subsections.forEach { subSection ->
            if (subSection.colors.isNotEmpty()) {
                // A subsection with colours always gets this title and strip first, even when it
                // is clothing or background, and even when all its layers are skipped.
                items.add(Item.Title(context.getString(R.string.sf_color)))
                items.add(Item.Colors(subSection.colors))
            }

            if (!subSection.isEmptyLayers) {
                // Lowercasing with Locale.ROOT makes names such as "Clothing" or "BACKGROUND"
                // match the same way on every device locale.
                when (subSection.name.lowercase(Locale.ROOT)) {
                    "clothing" -> {
                        items.add(Item.Title(subSection.name))
                        subSection.layers.forEach { layer ->
                            if (!isEmptyLayer(layer) && !prices.containsKey(layer)) {
                                items.add(Item.Cloth(Layers(layer)))
                                sectionLayers.add(layer)
                            }
                        }
                    }
                    "background" -> {
                        // Background rows get no title row of their own.
                        subSection.layers.forEach { layer ->
                            if (!isEmptyLayer(layer) && !prices.containsKey(layer)) {
                                items.add(Item.Background(Layers(layer)))
                                sectionLayers.add(layer)
                            }
                        }
                    }
                    else -> {
                        items.add(Item.Title(subSection.name))

                        // Any number of empty ids gives at most one Empty row, placed after all
                        // the layer rows. For example, layers ["12", "0", "15"] with "15" in
                        // prices give Title, Layer(12), Empty, and sectionLayers gains only "12".
                        var hasEmpty = false
                        subSection.layers.forEach { layer ->

                            if (isEmptyLayer(layer)) hasEmpty = true
                            else if (!prices.containsKey(layer)) {
                                items.add(Item.Layer(Layers(layer), subSection.name))
                                sectionLayers.add(layer)
                            }
                        }
                        if (hasEmpty) items.add(Item.Empty(subSection.name))
                    }
                }
            }
        }
        // Stable ids require each Item.id to differ within this list, because RecyclerView matches
        // views to rows by id across notifyDataSetChanged.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorHolder<out Item> {
        // Each Item type has its holder, and its span size in EditorPagerAdapter; an unknown type
        // throws.
        return when (viewType) {
            Item.TITLE_TYPE -> EditorTitleHolder(parent)
            Item.COLORS_TYPE -> EditorColorsHolder(parent, onClickColor)
            Item.LAYER_TYPE -> EditorLayerHolder(parent, onClickLayer)
            Item.BACKGROUND_TYPE -> EditorBackgroundHolder(parent, onClickLayer)
            Item.CLOTH_TYPE -> EditorClothHolder(parent, onClickLayer)
            Item.EMPTY_TYPE -> EditorEmptyHolder(parent, onClickRemove)
            else -> throw RuntimeException("not found $viewType")
        }
    }

    override fun onBindViewHolder(holder: EditorHolder<out Item>, position: Int) {
        holder.bind(getItem(position), layers, fade)
    }

    override fun getItemCount(): Int = items.size

    private fun getItem(position: Int): Item = items[position]

    override fun getItemViewType(position: Int): Int = getItem(position).type

    override fun getItemId(position: Int): Long = items[position].id

    /**
     * Runs when a holder goes back to the pool. Detaching comes separately, in
     * onViewDetachedFromWindow, and can happen without recycling.
     */
    override fun onViewRecycled(holder: EditorHolder<out Item>) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    override fun onViewDetachedFromWindow(holder: EditorHolder<out Item>) {
        super.onViewDetachedFromWindow(holder)
        holder.unbind()
    }

    companion object {
        /**
         * An id of "0" or "" counts as empty. Only the default branch turns such ids into a single
         * Empty row.
         */
        private fun isEmptyLayer(layer: String): Boolean {
            return layer == "0" || layer == ""
        }
    }
}

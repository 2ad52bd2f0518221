/*
 * Shows one scrolling grid page per editor section, leaving out sections named accessories or
 * clothing in any letter case. init builds one EditorAdapter per shown section, and the pager
 * position is the index into that list. getCount, getPageTitle and instantiateItem therefore share
 * its order. Each instantiation preloads the page's layer ids and builds a RecyclerView with a
 * 12-span grid and per-type spacing. setCurrentLayers forwards new layers to every page adapter.
 */
package io.ellato.sdk.fragment.editor.list.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.extensions.getDp
import io.ellato.sdk.fragment.editor.list.item.Item

internal class EditorPagerAdapter(context: Context,
                                  private val prices: SimpleArrayMap<String, Int>,
                                  private val sections: Array<EditorResponse.Section>,
                                  private val onClickColor: (EditorResponse.Color) -> Unit,
                                  private val onClickLayer: (Layers) -> Unit,
                                  private val onClickRemove: (String) -> Unit
) : PagerAdapter() {

    /**
     * One adapter per shown page, in page order. A page's position is its index here.
     */
    private val adapters = arrayListOf<EditorAdapter>()

    override fun getPageTitle(position: Int): CharSequence {
        return adapters[position].name
    }

    /**
     * Reaches pages that are not currently instantiated too, so a page built later already binds
     * the new layers.
     */
    fun setCurrentLayers(layers: Layers, fade: Boolean) {
        adapters.forEach { adapter ->
            adapter.setCurrentLayers(layers, fade)
        }
    }

    init {
        sections.forEach { section ->
            if (!(section.name.equals("accessories", true) || section.name.equals("clothing", true))) {
                adapters.add(EditorAdapter(context,
                    prices,
                    section,
                    onClickColor,
                    onClickLayer,
                    onClickRemove))
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val adapter = adapters[position]

        // Runs on every instantiation, so a page rebuilt after destroyItem preloads its ids again.
        EllaTo.preloadLayers(container.context, adapter.sectionLayers.toTypedArray())

        val recyclerView = LayoutInflater.from(container.context)
            .inflate(R.layout.view_recycler, container, false) as RecyclerView

        recyclerView.tag = position
        // The same adapter goes onto each new RecyclerView for this page. Its rows, current layers
        // and fade flag therefore survive the page being destroyed and rebuilt.
        recyclerView.adapter = adapter
        // With no layout or item animator, rows rebound by setCurrentLayers change in place
        // without animation.
        recyclerView.layoutAnimation = null
        recyclerView.itemAnimator = null

        // 12-span grid: full-width rows, halves and thirds
        recyclerView.layoutManager = object :
            GridLayoutManager(container.context, 12) {

            override fun supportsPredictiveItemAnimations(): Boolean = false
        }.apply {
            orientation = RecyclerView.VERTICAL
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // With 12 spans, titles and colours take a full row, layers, cloths and empty
                    // cells take half a row (two per row), and backgrounds a third (three per row).
                    return when (adapter.getItemViewType(position)) {
                        Item.TITLE_TYPE,
                        Item.COLORS_TYPE -> 12
                        Item.LAYER_TYPE,
                        Item.EMPTY_TYPE,
                        Item.CLOTH_TYPE -> 6
                        Item.BACKGROUND_TYPE -> 4
                        else -> 0
                    }
                }
            }
        }

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                // Views being removed report -1 (NO_POSITION) and get no offsets.
                val position = recyclerView.getChildAdapterPosition(view)

                if (position >= 0) {
                    val itemType = adapter.getItemViewType(position)

                    if (Item.hasLayerItem(itemType)) {
                        // Spacing follows the parity of the adapter position. An even position
                        // gets 6dp on its right and an odd one 6dp on its left, so positions 4 and
                        // 5 get right and left.
                        if (position % 2 == 0)
                            outRect.right = 6.getDp()
                        else
                            outRect.left = 6.getDp()
                    }
                }
            }
        })

        container.addView(recyclerView, 0)
        // The page key is the view itself, so destroyItem casts it back to remove it and
        // isViewFromObject compares it directly.
        return recyclerView
    }

    override fun getCount(): Int {
        return adapters.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

}

/*
 * The editor screen: an avatar preview, one page of rows per section, a sex toggle and a save
 * button whose tint follows the changed state. Saving stores the layers and sets the "request.key"
 * fragment result, on which EllaToActivity returns them to the host.
 */
package io.ellato.sdk.fragment.editor

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import androidx.collection.SimpleArrayMap
import androidx.viewpager.widget.ViewPager
import io.ellato.sdk.EllaTo
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.extensions.isEnabledFixed
import io.ellato.sdk.fragment.BaseMvpFragment
import io.ellato.sdk.fragment.editor.list.adapter.EditorPagerAdapter
import io.ellato.sdk.widget.EllaToView

class EditorFragment : BaseMvpFragment<EditorContract.Presenter>(R.layout.fragment_editor),
    EditorContract.View {
    companion object {
        private const val CHANGED_KEY = "changed"
        const val RESULT_KEY = "request.key"

        /**
         * @param changed the layers count as changed from the start (a new avatar), so save is
         * enabled at once.
         * @param fade not used: each edit of the presenter decides whether the rows fade.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(changed: Boolean, fade: Boolean) = EditorFragment().apply {
            arguments = Bundle().apply {
                putBoolean(CHANGED_KEY, changed)
            }
        }
    }

    private lateinit var previewView: EllaToView
    private lateinit var pager: ViewPager
    private lateinit var sexButton: ImageButton
    private lateinit var saveButton: Button
    private var pagerAdapter: EditorPagerAdapter? = null

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        previewView = findViewById(R.id.preview)
        previewView.size = 512
        previewView.circle = true
        pager = findViewById(R.id.pager)
        sexButton = findViewById(R.id.sex)
        saveButton = findViewById(R.id.save)

        presenter = EditorPresenter(this)
        presenter?.isChanged = requireArguments().getBoolean(CHANGED_KEY)

        sexButton.setOnClickListener { presenter?.toggleSex() }
        saveButton.setOnClickListener { presenter?.save() }
    }

    override fun setTemporaryLayers(layers: Layers, fade: Boolean) {
        previewView.setLayers(layers)
        pagerAdapter?.setCurrentLayers(layers, fade)
    }

    override fun setSections(sections: Array<EditorResponse.Section>, prices: SimpleArrayMap<String, Int>) {
        pagerAdapter = EditorPagerAdapter(
            requireContext(),
            prices,
            sections,
            { presenter?.setColor(it) },
            { presenter?.setLayer(it) },
            { presenter?.removeLayer(it) }
        )
        pager.adapter = pagerAdapter
    }

    override fun setActiveSection(position: Int) {
        pager.currentItem = position
    }

    override fun setSex(woman: Boolean) {
        sexButton.setImageResource(if (woman) R.drawable.ic_sex_female_24 else R.drawable.ic_sex_male_24)
    }

    override fun result(layers: Layers) {
        EllaTo.setCurrentLayers(layers)
        setFragmentResult(RESULT_KEY, Bundle())
    }

    override fun updateChangedState() {
        saveButton.isEnabledFixed(presenter?.isChanged == true)
    }
}

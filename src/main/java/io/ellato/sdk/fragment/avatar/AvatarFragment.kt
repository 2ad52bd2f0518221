/*
 * Shows a circular preview of a layer set passed in the arguments. The user can accept it, which
 * stores it as the current layers and moves to the editor, or go back to the camera to start over.
 * Arguments are built only by newInstance, and layers reads them again on each access.
 */
package io.ellato.sdk.fragment.avatar

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.fragment.BaseMvpFragment
import io.ellato.sdk.fragment.camera.CameraFragment
import io.ellato.sdk.fragment.editor.EditorFragment
import io.ellato.sdk.widget.EllaToView

internal class AvatarFragment : BaseMvpFragment<AvatarContract.Presenter>(R.layout.fragment_avatar), AvatarContract.View {

    private val layers: Layers
        get() = requireArguments().getParcelable(LAYERS_KEY)!!
    private lateinit var stickerView: EllaToView
    private lateinit var continueButton: Button
    private lateinit var newAvatarButton: AppCompatTextView

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        stickerView = findViewById(R.id.preview)
        stickerView.size = 624
        stickerView.circle = true
        stickerView.setLayers(layers)

        newAvatarButton = findViewById(R.id.new_avatar)
        newAvatarButton.setOnClickListener {
            // newInstance(false) turns off camera-only mode, so the camera's analysis result leads
            // back to a new avatar screen.
            setRoot(CameraFragment.newInstance(false))
        }

        continueButton = findViewById(R.id.save)
        continueButton.setOnClickListener {
            EllaTo.setCurrentLayers(layers)
            setRoot(EditorFragment.newInstance(true, false))
        }

        presenter = AvatarPresenter(this)
    }

    companion object {

        private const val LAYERS_KEY = "sticker"
        private const val WOMAN_KEY = "woman"

        fun newInstance(layers: Layers, woman: Boolean): AvatarFragment = AvatarFragment().also {
            it.arguments = Bundle().apply {
                putParcelable(LAYERS_KEY, layers)
                if (woman) {
                    putBoolean(WOMAN_KEY, woman)
                }
            }
        }
    }

}

/*
 * Runs the capture screen: a rounded live preview with a face indicator, a button that asks the
 * presenter to take a picture, and a button that skips the camera with a fixed default layer set.
 * The presenter reports back through view callbacks that toggle the indicator, collapse the
 * preview and hand over the analysis. In camera-only mode the resulting layers go straight to the
 * host activity; otherwise the flow continues to the avatar preview. newInstanceByPermission shows
 * the intro screen instead when camera permission is missing.
 */
package io.ellato.sdk.fragment.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.EllaToActivity
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.AIResponse
import io.ellato.sdk.extensions.round
import io.ellato.sdk.fragment.BaseMvpFragment
import io.ellato.sdk.fragment.avatar.AvatarFragment
import io.ellato.sdk.fragment.intro.IntroFragment
import io.ellato.sdk.widget.CameraIndicatorView

internal
class CameraFragment : BaseMvpFragment<CameraContract.Presenter>(R.layout.fragment_camera), CameraContract.View {

    /**
     * This is read once, lazily, and a missing argument reads as false.
     */
    private val justCameraArg: Boolean by lazy {
        requireArguments().getBoolean(JUST_CAMERA_ARG)
    }

    private lateinit var indicatorView: CameraIndicatorView
    private lateinit var blackView: View
    private lateinit var previewView: PreviewView
    private lateinit var disclaimerView: TextView
    private lateinit var withoutCameraButton: View
    private lateinit var takePictureButton: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        indicatorView = findViewById(R.id.indicator)
        indicatorView.fullRadiusSmallLines(false)

        blackView = findViewById(R.id.black)
        blackView.round()

        previewView = findViewById(R.id.previewView)
        previewView.round()

        disclaimerView = findViewById(R.id.disclaimer)

        withoutCameraButton = findViewById(R.id.without_camera)
        withoutCameraButton.setOnClickListener {
            // Fixed layer set used when the user skips the camera, with the default background
            // appended as on the camera path.
            val layers = Layers(Layers.LAYER_DEFAULT).plus(Layers.LAYER_DEFAULT_BACKGROUND)
            EllaTo.setCurrentLayers(layers)
            // The default set's own woman flag is passed along; it is not chosen by the user.
            setRoot(AvatarFragment.newInstance(layers, layers.woman))
        }

        takePictureButton = findViewById(R.id.take_picture)
        takePictureButton.setOnClickListener {
            presenter?.takePicture()
        }

        // The presenter is created last so that it receives the previewView already bound above.
        presenter = CameraPresenter(this, previewView)
    }

    override fun onFaceHandler(found: Boolean) {
        if (found) {
            indicatorView.fullRadiusBigLines(true)
        } else {
            indicatorView.fullRadiusSmallLines(true)
        }
    }

    override fun startHideCamera() {
        blackView.visibility = View.GONE
        takePictureButton.visibility = View.GONE
        indicatorView.smallRadius(true)
        // Scaling to zero over the indicator's animation duration keeps the preview collapse in
        // step with smallRadius.
        previewView.animate()
            .scaleX(0f).scaleY(0f)
            .setDuration(CameraIndicatorView.animationDuration)
            .start()
        disclaimerView.visibility = View.GONE
        withoutCameraButton.visibility = View.GONE
    }

    override fun setAIResponse(response: AIResponse) {
        // Only the part of model before the first slash names the layer set: "a/b" gives
        // Layers("a"), and a model with no slash is used whole.
        val layers = Layers(response.model.split("/").first()).plus(Layers.LAYER_DEFAULT_BACKGROUND)
        // In camera-only mode the result goes to the host activity instead of continuing to the
        // avatar screen, and a host that is not EllaToActivity gets no call.
        if (justCameraArg) {
            EllaTo.setCurrentLayers(layers)
            (activity as? EllaToActivity)?.resultLayers()
        } else {
            // woman is true only when the response value is exactly 1.
            val woman = response.woman == 1
            setRoot(AvatarFragment.newInstance(layers, woman))
        }
    }

    /**
     * Null if the preview has not yet produced a frame.
     */
    override fun getTextureViewBitmap(): Bitmap? = previewView.bitmap

    companion object {

        private const val JUST_CAMERA_ARG = "just_camera"

        fun newInstance(justCamera: Boolean): Fragment = CameraFragment().also {
            it.arguments = Bundle().apply {
                putBoolean(JUST_CAMERA_ARG, justCamera)
            }
        }

        /**
         * Returns the intro screen instead of the camera until CAMERA permission is granted,
         * passing the same justCamera mode along.
         */
        fun newInstanceByPermission(context: Context, justCamera: Boolean): Fragment =
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                newInstance(justCamera)
            } else {
                IntroFragment.newInstance(justCamera)
            }
    }

}

/*
 * Plays an intro video in a rounded TextureView and offers two ways on. Once the texture's surface
 * is available it goes to IntroPresenter, which calls endVideo when playback completes. Allow
 * requests camera permission and, if it is granted, replaces the root with CameraFragment. The
 * other button stores a fixed layer set and opens AvatarFragment.
 */
package io.ellato.sdk.fragment.intro

import android.Manifest
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.TextureView
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.extensions.round
import io.ellato.sdk.fragment.BaseMvpFragment
import io.ellato.sdk.fragment.avatar.AvatarFragment
import io.ellato.sdk.fragment.camera.CameraFragment
import io.ellato.sdk.widget.CameraIndicatorView

class IntroFragment : BaseMvpFragment<IntroContract.Presenter>(R.layout.fragment_intro),
    IntroContract.View, TextureView.SurfaceTextureListener {
    companion object {
        private const val JUST_CAMERA_ARG = "just_camera"

        fun newInstance(justCamera: Boolean): IntroFragment {
            return IntroFragment().apply {
                arguments = Bundle().apply { putBoolean(JUST_CAMERA_ARG, justCamera) }
            }
        }
    }

    /**
     * Read lazily because requireArguments throws if the fragment was not created through
     * newInstance.
     */
    private val justCamera by lazy { requireArguments().getBoolean(JUST_CAMERA_ARG) }

    /**
     * Registered as a field initializer, so it runs during construction, before the fragment
     * starts, as the Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        if (it) {
            setRoot(CameraFragment.newInstance(justCamera))
        } else {
            cameraFailedPermission()
        }
    }

    private lateinit var indicatorView: CameraIndicatorView
    private lateinit var textureView: TextureView
    private lateinit var allowButton: Button
    private lateinit var withoutCameraButton: AppCompatTextView

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        indicatorView = findViewById(R.id.indicator)
        findViewById<android.view.View>(R.id.black).round()

        textureView = findViewById(R.id.textureView)
        textureView.round()
        textureView.surfaceTextureListener = this

        withoutCameraButton = findViewById(R.id.without_camera)
        withoutCameraButton.setOnClickListener {
            // Built from fixed strings, so this path always gives the same layers, and
            // EllaTo.currentLayers gets them before navigation.
            val layers = Layers(Layers.LAYER_DEFAULT).plus(Layers.LAYER_DEFAULT_BACKGROUND)

            EllaTo.setCurrentLayers(layers)

            setRoot(AvatarFragment.newInstance(layers, layers.woman))
        }

        allowButton = findViewById(R.id.allow)
        allowButton.setOnClickListener {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }

        // Created after the views are bound, and the video player begins preparing as soon as the
        // presenter is built.
        presenter = IntroPresenter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the listener so that a destroyed view no longer passes surfaces to the
        // presenter.
        textureView.surfaceTextureListener = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        presenter?.setSurface(surface)
    }

    private fun cameraFailedPermission() {

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    override fun endVideo() {
        indicatorView.fullRadiusSmallLines(true)
    }
}

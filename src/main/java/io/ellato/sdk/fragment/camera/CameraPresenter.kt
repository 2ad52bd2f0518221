/*
 * Runs the camera screen. CameraHelper binds the camera to the preview while started and releases
 * it on stop. takePicture reads the preview bitmap on the calling thread, sends it to
 * EllaToApi.ai on a background thread, and posts the reply to the view on the UI thread.
 */
package io.ellato.sdk.fragment.camera

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.EllaToApi
import io.ellato.sdk.utils.CameraHelper

internal class CameraPresenter(private val view: CameraContract.View,
                               viewFinder: PreviewView) : CameraContract.Presenter {

  private val cameraHelper = CameraHelper(view.activity() as AppCompatActivity, view.context(),
    viewFinder)

  override fun takePicture() {
    // A tap before the preview has a frame does nothing.
    val bitmap = view.getTextureViewBitmap() ?: return

    EllaTo.postBackground {
      val aiResponse = EllaToApi.ai(bitmap)

      // The bitmap is recycled only after the AI call has used it, and this happens on the
      // background thread.
      if (!bitmap.isRecycled) bitmap.recycle()

      EllaTo.postUI { view.setAIResponse(aiResponse) }
    }

    // This runs right away without waiting for the AI reply, so the camera hides while the request
    // is still running.
    view.startHideCamera()
  }

  override fun onStart() {
    super.onStart()

    cameraHelper.start()
  }

  override fun onStop() {
    super.onStop()

    cameraHelper.stop()
  }

  override fun onDestroy() {
    super.onDestroy()
  }
}

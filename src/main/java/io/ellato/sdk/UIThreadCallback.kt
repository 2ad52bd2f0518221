package io.ellato.sdk

import android.graphics.Bitmap

/**
 * Wraps a bitmap callback so that each call is passed through EllaTo.launchUI with unchanged
 * arguments.
 */
internal class UIThreadCallback(
    private val callback: (Bitmap, Int?) -> Unit
) : ((Bitmap, Int?) -> Unit) {
  override fun invoke(bitmap: Bitmap, requestId: Int?) {
    EllaTo.launchUI {
      callback.invoke(bitmap, requestId)
    }
  }
}

package io.ellato.sdk.fragment.camera

import android.graphics.Bitmap
import io.ellato.sdk.data.AIResponse
import io.ellato.sdk.fragment.Contract

/**
 * The presenter drives camera capture and reports to the view through these callbacks.
 */
interface CameraContract {
    interface View : Contract.View<Presenter> {
        fun startHideCamera()
        fun onFaceHandler(found: Boolean)
        fun setAIResponse(response: AIResponse)
        /**
         * Snapshot of the live preview taken by the presenter for analysis; null before the first
         * frame.
         */
        fun getTextureViewBitmap(): Bitmap?
    }

    interface Presenter : Contract.Presenter {
        fun takePicture()
    }
}

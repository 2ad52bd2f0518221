/*
 * Contract for the intro screen: the presenter receives the video surface, and the view learns
 * when playback ends.
 */
package io.ellato.sdk.fragment.intro

import android.graphics.SurfaceTexture
import io.ellato.sdk.fragment.Contract

interface IntroContract {
    interface View : Contract.View<Presenter> {
        fun endVideo()
    }
    interface Presenter : Contract.Presenter {
        fun setSurface(surface: SurfaceTexture)
    }
}

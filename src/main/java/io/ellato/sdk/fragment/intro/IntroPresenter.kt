/*
 * Owns a MediaPlayer that begins preparing the intro video as soon as the presenter is built,
 * starts playback once it is prepared, and tells the view when the video completes.
 */
package io.ellato.sdk.fragment.intro

import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface

class IntroPresenter(val view: IntroContract.View) : IntroContract.Presenter {
    private val mediaPlayer = MediaPlayer()

    init {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setDataSource("https://vendor.example/intro.mp4")
        mediaPlayer.prepareAsync()

        mediaPlayer.setOnPreparedListener {
            mediaPlayer.start()
        }

        mediaPlayer.setOnCompletionListener {
            view.endVideo()
        }
    }

    /**
     * Wraps the texture in a Surface so that decoded frames draw into the fragment's TextureView.
     */
    override fun setSurface(surface: SurfaceTexture) = mediaPlayer.setSurface(Surface(surface))

    override fun onDestroy() {
        super.onDestroy()

        mediaPlayer.release()
    }
}

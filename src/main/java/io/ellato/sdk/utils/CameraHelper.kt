/*
 * Shows the front camera in a PreviewView for as long as it is bound to the activity's lifecycle.
 * start attaches the controller to the view and then binds it, and stop undoes both steps in the
 * reverse order.
 */
package io.ellato.sdk.utils

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView

/**
 * Binds the front camera to the preview between start and stop.
 */
internal class CameraHelper(
    private val activity: AppCompatActivity,
    context: Context,
    private val previewView: PreviewView
) {
    private val controller = LifecycleCameraController(context).apply {
        cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    }

    fun start() {
        previewView.controller = controller
        controller.bindToLifecycle(activity)
    }

    fun stop() {
        controller.unbind()
        previewView.controller = null
    }
}

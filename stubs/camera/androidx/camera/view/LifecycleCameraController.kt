/*
 * Stand-in for CameraX's LifecycleCameraController (CameraX is not served here). The camera device
 * is stood in plainly: the controller counts as streaming while it is bound and its lifecycle owner
 * is at least started, and PreviewView draws a plain frame while it streams.
 */
package androidx.camera.view

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class LifecycleCameraController(context: Context) {
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    private var owner: LifecycleOwner? = null

    internal val isStreaming: Boolean
        get() = owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        owner = lifecycleOwner
    }

    fun unbind() {
        owner = null
    }
}

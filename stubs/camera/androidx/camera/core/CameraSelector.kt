/*
 * Stand-in for CameraX's CameraSelector (CameraX is not served here): only the front-camera
 * selector that CameraHelper uses.
 */
package androidx.camera.core

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

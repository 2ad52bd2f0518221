/*
 * Stand-in for CameraX's PreviewView (CameraX is not served here): a FrameLayout whose bitmap is
 * the current camera frame while its controller streams, else null. The stand-in camera's frame is
 * plain: a light background with a darker oval where a face would be.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var controller: LifecycleCameraController? = null

    val bitmap: Bitmap?
        get() {
            if (controller?.isStreaming != true || width <= 0 || height <= 0) return null
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                val canvas = Canvas(it)
                canvas.drawColor(Color.rgb(0xE8, 0xE0, 0xD8))
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xC0, 0x8A, 0x60) }
                canvas.drawOval(width * 0.3f, height * 0.2f, width * 0.7f, height * 0.8f, paint)
            }
        }
}

/*
 * Small View and Button helpers for layout timing, sizing, theming and outline clipping. runOnDraw
 * and sizeAwait both wait for the first layout change when the view has no size yet, then detach
 * their listener. getSize feeds sizeAwait with the larger of the view's two dimensions.
 */
package io.ellato.sdk.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Outline
import android.os.Looper
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Button

import io.ellato.sdk.R

import kotlin.coroutines.resume
import kotlin.math.max

import kotlinx.coroutines.suspendCancellableCoroutine

fun View.scale(scale: Float) {
    scaleX = scale
    scaleY = scale
}

/**
 * Runs the callback right away if the view is already measured; otherwise it waits for the next
 * layout change. The listener removes itself after the first call, so the callback runs once.
 */
fun View.runOnDraw(callback: () -> Unit) {
    if (measuredWidth == 0) {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                callback.invoke()
                removeOnLayoutChangeListener(this)
            }
        })
    } else {
        callback.invoke()
    }
}

/**
 * Only swaps the background tint between the theme's accent and divider colors; the button's own
 * isEnabled state is not changed.
 */
fun Button.isEnabledFixed(enabled: Boolean) {
    backgroundTintList = if (enabled) {
        ColorStateList.valueOf(context.resolveColor(R.attr.sf_accentColor))
    } else {
        ColorStateList.valueOf(context.resolveColor(R.attr.sf_dividerColor))
    }
}

suspend fun View.sizeAwait() = if (getSize(this) > 0) {
    getSize(this)
} else {
    // Suspends until the next layout pass gives the view a size
    suspendCancellableCoroutine { continuation ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                continuation.resume(getSize(this@sizeAwait))
                // Removing the listener stops a later layout pass from resuming the same
                // continuation a second time.
                removeOnLayoutChangeListener(this)
            }
        }
        addOnLayoutChangeListener(listener)
        // If the coroutine is cancelled before any layout happens, the listener is detached so it
        // never fires.
        continuation.invokeOnCancellation { removeOnLayoutChangeListener(listener) }
    }
}

private fun getFixedWidth(view: View) = max(view.width, view.measuredWidth)

private fun getFixedHeight(view: View) = max(view.height, view.measuredHeight)

/**
 * Uses the larger of the laid-out and measured values for each axis, then the larger axis.
 * Example: width 0, measuredWidth 120, height 80 gives 120.
 */
private fun getSize(view: View) = max(getFixedWidth(view), getFixedHeight(view))

fun View.round() {
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The oval is inset by 1.getDp() on every side and sized from the measured dimensions
            // at the time the outline is requested.
            outline.setOval(1.getDp(), 1.getDp(), measuredWidth - 1.getDp(), measuredHeight - 1.getDp())
        }
    }
}

fun isUIThread() = Looper.myLooper() == Looper.getMainLooper()

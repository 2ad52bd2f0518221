/*
 * Context helpers for theme colors, raw resources, content URIs, toasts and finding the hosting
 * Activity.
 */
package io.ellato.sdk.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import java.io.FileOutputStream
import java.io.InputStream

@ColorInt
internal fun Context.resolveColor(@AttrRes colorRef: Int): Int {
    val v = TypedValue()
    this.theme.resolveAttribute(colorRef, v, true)
    // Returns the data field as the color, which relies on the attribute resolving to a color
    // value.
    return v.data
}

internal fun Context.safeOpenInputStream(uri: Uri): InputStream? {
    return try {
        contentResolver.openInputStream(uri)
    } catch (t: Throwable) {
        null // Safely ignore all exceptions.
    }
}

internal fun Context.readRaw(@RawRes id: Int): String {
    return resources.openRawResource(id).bufferedReader().use { it.readText() }
}

internal fun Context.writeTo(uri: Uri, bitmap: Bitmap) {
    // If no descriptor is returned, nothing is written and no error is raised.
    val pfd = contentResolver.openFileDescriptor(uri, "w") ?: return
    val fileOutputStream = FileOutputStream(pfd.fileDescriptor)
    // The nested use blocks close the stream and then the descriptor, even if compress throws. PNG
    // is lossless, so the quality value 100 has no effect.
    pfd.use { fileOutputStream.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

internal fun Context.toast(@StringRes id: Int) {
    Toast.makeText(this, id, Toast.LENGTH_SHORT).show()
}

internal fun Context.toActivitySafe(): Activity? {
    var context = this
    // Unwraps ContextWrapper layers until it finds an Activity. If the chain ends at a context
    // that is not a wrapper, the result is null.
    while (context !is Activity && context is ContextWrapper) {
        context = context.baseContext
    }
    return context as? Activity
}

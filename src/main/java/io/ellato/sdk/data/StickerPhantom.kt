/*
 * Resolves a sticker's drawable by resource name and falls back to a transparent drawable when
 * none can be loaded.
 */
package io.ellato.sdk.data

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

object StickerPhantom {

    /**
     * Looks up "s" plus the code in the app's drawables, so Kiss (code 6) becomes "s6"; returns 0
     * when the name is unknown or the lookup throws.
     */
    fun getResId(context: Context, stickerType: StickerType): Int {
        return try {
            context.resources.getIdentifier(
                "s" + stickerType.code,
                "drawable",
                context.packageName,
            )
        } catch (ignored: Throwable) {
            0
        }
    }

    fun getDrawable(context: Context, stickerType: StickerType): Drawable {
        return getResId(context, stickerType).let { resId ->
            if (resId != 0) try {
                AppCompatResources.getDrawable(context, resId)
            } catch (ignored: Throwable) {
                null
            } else {
                ColorDrawable(Color.TRANSPARENT)
            }
        } ?: ColorDrawable(Color.TRANSPARENT)
    }

}

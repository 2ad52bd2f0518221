/*
 * Stores the current Layers as its string value in a private SharedPreferences file and reads it
 * back on every property access.
 */
package io.ellato.sdk.core.impl

import android.content.Context
import android.content.SharedPreferences
import io.ellato.sdk.api.Layers
import io.ellato.sdk.core.Store

internal class StoreImpl(context: Context) : Store(
    context = context
) {

    companion object {
        private const val CURRENT_LAYERS_KEY = "current_layers"
    }

    private val prefs: SharedPreferences

    init {
        prefs = context.getSharedPreferences("EllaTo", Context.MODE_PRIVATE)
    }

    override var currentLayers: Layers
        get() {
            val value = prefs.getString(CURRENT_LAYERS_KEY, null)
            // A missing or empty stored string both yield Layers(""), so an unset value reads as
            // empty layers.
            return if (value.isNullOrEmpty()) Layers("") else Layers(value)
        }
        set(value) {
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following get sees the new value.
            prefs.edit().putString(CURRENT_LAYERS_KEY, value.value).apply()
        }
}

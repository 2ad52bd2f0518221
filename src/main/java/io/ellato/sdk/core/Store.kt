/*
 * Declares the current layers, which any concrete store must let callers both read and replace.
 */
package io.ellato.sdk.core

import android.content.Context
import io.ellato.sdk.api.Layers

abstract class Store(private val context: Context) {

    abstract var currentLayers: Layers

}

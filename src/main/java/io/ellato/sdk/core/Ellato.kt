/*
 * Static entry point: initialize and instance both forward to EllatoImpl, and instance returns
 * that class's shared object.
 */
package io.ellato.sdk.core

import android.content.Context
import io.ellato.sdk.core.impl.EllatoImpl

abstract class Ellato(private val context: Context) {
    companion object {
        fun initialize(context: Context) {
            EllatoImpl.initialize(context)
        }

        val instance: EllatoImpl
            get() = EllatoImpl.getInstance()
    }
}

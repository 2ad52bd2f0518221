/*
 * Keeps one process-wide EllatoImpl built from the application context, with a preference-backed
 * store and the context handed to EllaTo at construction. Callers must run initialize before
 * getInstance, and later initialize calls keep the first instance.
 */
package io.ellato.sdk.core.impl

import android.annotation.SuppressLint
import android.content.Context
import io.ellato.sdk.EllaTo
import io.ellato.sdk.core.Ellato

class EllatoImpl(
    context: Context
) : Ellato(context) {

    private val store = StoreImpl(context = context)

    init {
        // Runs on each construction, which initialize allows only once per process.
        EllaTo.attachContext(context)
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private lateinit var instance: EllatoImpl

        fun initialize(context: Context) {
            synchronized(this) {
                if (!::instance.isInitialized) {
                    instance =
                        EllatoImpl(
                            context = context.applicationContext
                        )
                }
            }
        }

        fun getInstance(): EllatoImpl {
            synchronized(this) {
                return instance
            }
        }
    }
}

/*
 * Declares the host contract that fragments use to replace the root fragment, show or hide
 * fragments, end the host with a result and register activity-intent result launchers. from walks
 * a context's wrapper chain to find the host that implements it, so fragments can reach navigation
 * through any context they hold.
 */
package io.ellato.sdk.fragment

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import io.ellato.sdk.intent.ActivityIntentRegistry
import io.ellato.sdk.intent.ActivityIntentResultCallback
import io.ellato.sdk.intent.ActivityIntentResultContract
import io.ellato.sdk.intent.ActivityIntentResultLauncher

interface Navigation {

    fun setRoot(fragment: Fragment)

    fun hideFragment(fragment: Fragment)

    fun showFragment(fragment: Fragment, callback: ((Bundle) -> Unit)? = null)

    fun finish()

    fun setResult(resultCode: Int, data: Intent)

    fun getSupportFragmentManager(): FragmentManager

    val activityIntentRegistry: ActivityIntentRegistry

    /**
     * The default body delegates to activityIntentRegistry, so an implementer only has to supply
     * the registry.
     */
    fun <I, O> registerForIntentActivityResult(
        lifecycleOwner: LifecycleOwner,
        contract: ActivityIntentResultContract<I, O>,
        callback: ActivityIntentResultCallback<O>,
    ): ActivityIntentResultLauncher<I, O> =
        activityIntentRegistry.register(lifecycleOwner, contract, callback)

    companion object {
        // Unwraps ContextWrappers until a Navigation host is found.
        fun from(context: Context?): Navigation? {
            if (context == null) return null
            var ctx = context
            // The loop stops at the first context that implements Navigation, or at a non-wrapper
            // (including a null base), which yields null; for example, a wrapper around a wrapper
            // around the host takes two baseContext steps.
            while (ctx !is Navigation) {
                if (ctx is ContextWrapper) {
                    ctx = ctx.baseContext
                } else {
                    break
                }
            }
            return if (ctx is Navigation) ctx else null
        }
    }
}

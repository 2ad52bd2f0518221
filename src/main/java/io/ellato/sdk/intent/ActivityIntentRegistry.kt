/*
 * Delivers incoming Intents to callbacks that are registered against a lifecycle owner. Each
 * registration gets a generated key and a lifecycle observer. The observer puts the callback and
 * contract pair into keyToCallback on ON_START, removes it on ON_STOP, and unregisters the key on
 * ON_DESTROY. dispatchIntent passes an Intent to the first active pair whose contract supports it.
 * Launchers only start activities, so results reach callbacks only through calls to
 * dispatchIntent.
 */
package io.ellato.sdk.intent

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicInteger

class ActivityIntentRegistry(private val activity: Activity) {

    /**
     * Makes each public registration key unique: the first call yields "activity_ri0", the next
     * "activity_ri1".
     */
    private val nextLocalRequestCode = AtomicInteger()
    /**
     * Holds the observers to detach for each key when it is unregistered.
     */
    private val keyToLifecycleContainers = HashMap<String, LifecycleContainer>()
    /**
     * Holds only the keys whose owner is currently started; this is the map dispatchIntent scans.
     */
    private val keyToCallback = HashMap<String, CallbackAndContract<*, *>>()

    private data class CallbackAndContract<I, O>(
        val callback: ActivityIntentResultCallback<O>,
        val contract: ActivityIntentResultContract<I, O>,
    ) {
        fun parseIntent(intent: Intent) {
            callback.onIntentResult(contract.parseResult(intent))
        }

        fun hasSupportIntent(intent: Intent): Boolean {
            return contract.hasSupportIntent(intent)
        }

    }

    fun <I, O> register(
        lifecycleOwner: LifecycleOwner,
        contract: ActivityIntentResultContract<I, O>,
        callback: ActivityIntentResultCallback<O>
    ): ActivityIntentResultLauncher<I, O> {
        val key = "activity_ri" + nextLocalRequestCode.getAndIncrement()
        return register(key, lifecycleOwner, contract, callback)
    }

    private fun <I, O> register(
        key: String,
        lifecycleOwner: LifecycleOwner,
        contract: ActivityIntentResultContract<I, O>,
        callback: ActivityIntentResultCallback<O>
    ): ActivityIntentResultLauncher<I, O> {
        val lifecycle = lifecycleOwner.lifecycle
        // Public calls always pass a fresh key, so a new container is created; an existing one is
        // reused only if the key was seen before.
        val container = keyToLifecycleContainers[key] ?: LifecycleContainer(lifecycle)

        // The callback only receives intents while the owner is started.
        val observer = LifecycleEventObserver { _, event ->
            if (Lifecycle.Event.ON_START == event) {
                // Re-added on every ON_START, so an owner that stops and restarts becomes
                // dispatchable again.
                keyToCallback[key] = CallbackAndContract(callback, contract)
            } else if (Lifecycle.Event.ON_STOP == event) {
                keyToCallback.remove(key)
            } else if (Lifecycle.Event.ON_DESTROY == event) {
                // Clears both maps for this key and detaches its observers, so a destroyed owner
                // leaks no callback.
                unregister(key)
            }
        }
        container.addObserver(observer)
        keyToLifecycleContainers[key] = container
        return object : ActivityIntentResultLauncher<I, O>() {
            override val contract: ActivityIntentResultContract<I, O> = contract

            override fun launch(input: I?) {
                // Uses startActivity rather than a for-result call; parseResult runs only when a
                // matching Intent is later passed to dispatchIntent.
                activity.startActivity(contract.createIntent(activity, input))
            }

            override fun unregister() {
                unregister(key)
            }
        }
    }

    private fun unregister(key: String) {
        keyToCallback.remove(key)
        // If the key is already gone, remove returns null, so a second unregister does nothing.
        keyToLifecycleContainers.remove(key)?.clearObservers()
    }

    fun dispatchIntent(intent: Intent): Boolean {
        // HashMap order is not registration order, so if several contracts support one Intent,
        // which callback runs is not fixed; only one ever runs.
        keyToCallback.forEach {
            if (it.value.hasSupportIntent(intent)) {
                it.value.parseIntent(intent)
                // Because forEach is inline, this return exits dispatchIntent itself, not just the
                // lambda.
                return true
            }
        }
        return false
    }

    private class LifecycleContainer(private val lifecycle: Lifecycle) {
        private val observers = ArrayList<LifecycleEventObserver>()

        fun addObserver(observer: LifecycleEventObserver) {
            // Lifecycle replays events up to the current state, so adding the observer to an
            // already started owner fires ON_START at once.
            lifecycle.addObserver(observer)
            observers.add(observer)
        }

        fun clearObservers() {
            observers.forEach {
                lifecycle.removeObserver(it)
            }
            observers.clear()
        }
    }
}

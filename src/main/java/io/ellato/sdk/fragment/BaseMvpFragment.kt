/*
 * A base fragment that binds a Contract presenter to the lifecycle and sends navigation through
 * Navigation.from(activity). Registering for intent results is put off through a queue of
 * pre-attach listeners that is drained in onAttach. The returned launcher throws an error if it is
 * used before that point. The presenter's onStart runs after the superclass onStart, and its
 * onStop runs before the superclass onStop. The navigation helpers do nothing when getNavigation()
 * returns null.
 */
package io.ellato.sdk.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener

import io.ellato.sdk.intent.ActivityIntentResultCallback
import io.ellato.sdk.intent.ActivityIntentResultContract
import io.ellato.sdk.intent.ActivityIntentResultLauncher

import java.util.concurrent.atomic.AtomicReference

abstract class BaseMvpFragment<P : Contract.Presenter>(
    @LayoutRes val layoutRes: Int
) : Fragment(layoutRes), Contract.View<P> {

    /**
     * Registrations made before the fragment has an activity wait here; performAttach runs them
     * and then clears the list.
     */
    private val onPreAttachedListeners = arrayListOf<OnPreAttachedListener>()

    /**
     * Stored in the fragment arguments, and the setter creates the Bundle if none exists yet.
     */
    var resultKey: String?
        get() = arguments?.getString(REQUEST_RESULT_KEY)
        set(v) {
            if (arguments == null) arguments = Bundle()
            arguments?.putString(REQUEST_RESULT_KEY, v)
        }

    override var presenter: P? = null

    override fun <I, O> registerForIntentActivityResult(
        contract: ActivityIntentResultContract<I, O>,
        callback: ActivityIntentResultCallback<O>
    ): ActivityIntentResultLauncher<I, O> {
        // Holds the real launcher. It stays null until the fragment is attached, and becomes null
        // again after unregister.
        val ref = AtomicReference<ActivityIntentResultLauncher<I, O>?>()

        // The real registration happens once the fragment is attached to an activity
        registerOnPreAttachListener(object : OnPreAttachedListener() {
            override fun onPreAttached() {
                ref.set(getNavigation()?.registerForIntentActivityResult(this@BaseMvpFragment, contract, callback))
            }
        })

        return object : ActivityIntentResultLauncher<I, O>() {

            override val contract = contract

            // Delegates to the registered launcher. This throws IllegalStateException before
            // attach or after unregister.
            override fun launch(input: I?) {
                (ref.get() ?: throw IllegalStateException(
                    "Operation cannot be started before fragment is in created state"
                )).launch(input)
            }

            override fun unregister() {
                // getAndSet(null) means a second unregister call finds nothing and does nothing.
                ref.getAndSet(null)?.unregister()
            }
        }
    }

    override fun onAttach(context: Context) {
        // The queued registrations run before the superclass attach logic.
        performAttach()
        super.onAttach(context)
    }

    private fun performAttach() {
        onPreAttachedListeners.forEach { it.onPreAttached() }
        onPreAttachedListeners.clear()
    }

    private fun registerOnPreAttachListener(callback: OnPreAttachedListener) {
        // A null activity means the fragment is not attached, so the callback waits until
        // onAttach.
        if (activity == null) {
            onPreAttachedListeners.add(callback)
        } else {
            callback.onPreAttached()
        }
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The presenter's onDestroy is tied to destruction of the view, not of the fragment.
        presenter?.onDestroy()
        super.onDestroyView()
    }

    override fun activity() = requireActivity()

    override fun context() = requireContext()

    internal fun getNavigation() = Navigation.from(activity())

    /**
     * requireView throws if no view exists, and the result is cast to the caller's chosen T.
     */
    fun <T : View> findViewById(@IdRes id: Int): T =
        requireView().findViewById(id)

    fun setRoot(fragment: Fragment) {
        getNavigation()?.setRoot(fragment)
    }

    fun showFragment(fragment: Fragment, callback: ((Bundle) -> Unit)? = null) {
        getNavigation()?.showFragment(fragment, callback)
    }

    fun hideFragment(fragment: Fragment) {
        getNavigation()?.hideFragment(fragment)
    }

    fun setFragmentResultListener(key: String, listener: FragmentResultListener) {
        getNavigation()?.getSupportFragmentManager()?.setFragmentResultListener(
            key,
            this,
            listener
        )
    }

    fun setFragmentResult(key: String, result: Bundle) {
        getNavigation()?.getSupportFragmentManager()?.setFragmentResult(
            key,
            result
        )
    }

    open fun finish() {
        hideFragment(this)
    }

    open fun backPressed(): Boolean = true

    fun setActivityResult(resultCode: Int, data: Intent) {
        getNavigation()?.setResult(resultCode, data)
    }

    fun finishActivity() {
        getNavigation()?.finish()
    }

    companion object {
        const val REQUEST_RESULT_KEY = "request_result"
    }

    private abstract class OnPreAttachedListener {
        abstract fun onPreAttached()
    }
}

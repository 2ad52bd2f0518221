/*
 * Defines the view and presenter pair: the View exposes its presenter, the Android context and the
 * launcher registration. The Presenter receives lifecycle callbacks that do nothing by default.
 */
package io.ellato.sdk.fragment

import android.app.Activity
import android.content.Context

import androidx.annotation.StringRes

import io.ellato.sdk.intent.ActivityIntentResultCallback
import io.ellato.sdk.intent.ActivityIntentResultContract
import io.ellato.sdk.intent.ActivityIntentResultLauncher

interface Contract {

    interface View<P : Presenter> {

        /**
         * This is nullable, so a view can work without a presenter.
         */
        val presenter: P?

        fun activity(): Activity

        fun context(): Context

        fun <I, O> registerForIntentActivityResult(
            contract: ActivityIntentResultContract<I, O>,
            callback: ActivityIntentResultCallback<O>
        ): ActivityIntentResultLauncher<I, O>

        fun getString(@StringRes resId: Int): String

        fun getString(@StringRes resId: Int, vararg formatArgs: Any): String
    }

    interface Presenter {

        fun onStart() {}

        fun onStop() {}

        fun onDestroy() {}
    }
}

/*
 * Builds launch Intents from optional input, recognizes supported incoming Intents, and parses
 * them into output.
 */
package io.ellato.sdk.intent

import android.content.Context
import android.content.Intent

abstract class ActivityIntentResultContract<I, O> {
    abstract fun createIntent(context: Context, input: I?): Intent

    abstract fun parseResult(intent: Intent): O

    abstract fun hasSupportIntent(intent: Intent): Boolean
}

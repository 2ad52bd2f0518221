/*
 * Callback whose onIntentResult does nothing, so matched results are dropped.
 */
package io.ellato.sdk.intent

class ActivityIntentResultIgnore<O> : ActivityIntentResultCallback<O> {
    override fun onIntentResult(result: O) {
    }
}

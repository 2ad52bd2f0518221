/*
 * Receives the output parsed from an Intent that a contract accepted.
 */
package io.ellato.sdk.intent

interface ActivityIntentResultCallback<O> {
    fun onIntentResult(result: O)
}

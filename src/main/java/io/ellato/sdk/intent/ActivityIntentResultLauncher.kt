/*
 * Handle returned by a registration; the no-argument launch passes null input to the contract.
 */
package io.ellato.sdk.intent

abstract class ActivityIntentResultLauncher<I, O> {
    abstract val contract: ActivityIntentResultContract<I, O>
    abstract fun launch(input: I?)
    abstract fun unregister()
    fun launch() {
        launch(null)
    }
}

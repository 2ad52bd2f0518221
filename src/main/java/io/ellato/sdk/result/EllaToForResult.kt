/*
 * Activity-result contract that builds the EllaToActivity launch Intent from EllaToParams and
 * turns the returned Intent into Layers or null, ignoring resultCode.
 */
package io.ellato.sdk.result

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import io.ellato.sdk.EllaToActivity
import io.ellato.sdk.api.Layers

class EllaToForResult : ActivityResultContract<EllaToParams, Layers?>() {

    override fun createIntent(context: Context, input: EllaToParams?): Intent {
        return EllaToActivity.createIntent(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Layers? {
        return EllaToActivity.handleResult(intent)
    }
}

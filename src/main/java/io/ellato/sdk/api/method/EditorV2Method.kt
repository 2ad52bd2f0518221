/*
 * Sends a GET to "v2/editor", adding testnet=true only when testnet is set, and wraps the reply in
 * SFEditor.
 */
package io.ellato.sdk.api.method

import io.ellato.sdk.data.editor.SFEditor
import org.json.JSONObject

class EditorV2Method(testnet: Boolean): BaseMethod<SFEditor>("v2/editor") {

    init {
        if (testnet) addQuery("testnet", "true")
    }

    override fun onParse(json: JSONObject): SFEditor =
        SFEditor(json)

}

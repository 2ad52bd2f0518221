/*
 * Sends a GET to "editor" with no parameters and parses the reply with EditorResponse.parse.
 */
package io.ellato.sdk.api.method

import io.ellato.sdk.data.EditorResponse
import org.json.JSONObject

class EditorMethod: BaseMethod<EditorResponse>("editor") {

    override fun onParse(json: JSONObject): EditorResponse =
        EditorResponse.parse(json)
}

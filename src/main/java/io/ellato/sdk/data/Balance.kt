/*
 * Holds a balance and its USD value as floats, read from JSON and written back by toJSON. toString
 * returns that JSON, so its output parses again through the string constructor.
 */
package io.ellato.sdk.data

import org.json.JSONObject

data class Balance(val balance: Float, val usd: Float) : BaseData() {
    constructor(json: JSONObject) : this(
        json.getDouble("balance").toFloat(),
        json.getDouble("usd").toFloat()
    )
    constructor(data: String) : this(JSONObject(data))

    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("balance", balance)
            put("usd", usd)
        }
    }

    override fun toString(): String {
        return toJSON().toString()
    }

    companion object {
        fun empty(): Balance {
            return Balance(0f, 0f)
        }
    }
}

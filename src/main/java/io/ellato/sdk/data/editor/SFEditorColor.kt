/*
 * Represents a colour entry with a numeric id and a hex hash, which can be read from JSON, written
 * to JSON and passed through Parcels. parse turns a JSON array into entries and returns an empty
 * array for null or empty input. color turns the hash into an Android colour int by adding a
 * leading '#', and layer gives the id as a string key.
 */
package io.ellato.sdk.data.editor

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

data class SFEditorColor(val id: Long, val hash: String) : SFEditorBase() {

    companion object{
        fun parse(json: JSONArray?): Array<SFEditorColor> {
            if(json == null || json.length() == 0) return emptyArray()
            val result = ArrayList<SFEditorColor>()
            for (index in 0 until json.length()){
                result.add(
                    SFEditorColor(json.getJSONObject(index))
                )
            }

            return result.toTypedArray()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SFEditorColor> = object : Parcelable.Creator<SFEditorColor> {
            override fun createFromParcel(parcel: Parcel) = SFEditorColor(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SFEditorColor>(size)
        }
    }

    constructor(parcel: Parcel): this(
        parcel.readLong(),
        parcel.readString()!!
    )

    constructor(json: JSONObject): this(
        json.getLong("id"),
        json.getString("hash")
    )

    /**
     * Evaluated on each access; Color.parseColor throws IllegalArgumentException unless the hash
     * is valid hex such as ff0000.
     */
    val color get() = Color.parseColor("#$hash")
    val layer get() = id.toString()


    override fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("hash", hash)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(hash)
    }
}

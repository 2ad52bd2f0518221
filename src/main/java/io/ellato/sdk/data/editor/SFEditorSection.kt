/*
 * Models one named editor section that holds an array of subsections, and converts it between
 * JSON, Parcel and object form. The JSON constructor hands each subsection to
 * SFEditorSubsection.parse, and toJSON rebuilds the same shape. getLayerInfo passes a layer lookup
 * down to the subsections in order. Reading from a Parcel must mirror writeToParcel: the name
 * comes first, then the typed subsection array.
 */
package io.ellato.sdk.data.editor

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

/** Describes a single section in the editor tooling, which may have multiple subsections */
data class SFEditorSection(
    val name: String,
    val subsections: Array<SFEditorSubsection>
) : SFEditorBase() {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createTypedArray(SFEditorSubsection.CREATOR)!!
    )

    /**
     * A missing "name" makes getString throw JSONException, while a missing "subsections" key
     * gives an empty array through parse.
     */
    constructor(json: JSONObject) : this(
        json.getString("name"),
        SFEditorSubsection.parse(json.optJSONArray("subsections"))
    )

    override fun toJSON(): JSONObject {
        val subsectionsJSON = JSONArray()
        for (subsection in subsections) {
            subsectionsJSON.put(subsection.toJSON())
        }

        return JSONObject().apply {
            put("name", name)
            // The key is left out when there are no subsections, and the JSON constructor reads
            // that back as an empty array.
            if (subsectionsJSON.length() > 0) {
                put("subsections", subsectionsJSON)
            }
        }
    }

    /**
     * Returns the first match in subsection order, so a layer listed in two subsections resolves
     * to the earlier one.
     */
    fun getLayerInfo(layer: String): SFLayerInfo? {
        subsections.forEach { section ->
            section.getLayerInfo(layer)?.let { result -> return result }
        }

        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeTypedArray(subsections, flags)
    }

    companion object {
        fun parse(json: JSONArray?): Array<SFEditorSection> {
            if (json == null || json.length() == 0) {
                return arrayOf()
            }

            return ArrayList<SFEditorSection>().run {
                for (i in 0 until json.length()) {
                    add(SFEditorSection(json.getJSONObject(i)))
                }

                toTypedArray()
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SFEditorSection> {
            override fun createFromParcel(parcel: Parcel) =
                SFEditorSection(parcel)

            override fun newArray(size: Int) = arrayOfNulls<SFEditorSection>(size)
        }
    }
}

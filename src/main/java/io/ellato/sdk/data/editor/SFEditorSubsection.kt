/*
 * Models a named subsection that lists plain layer names and color entries, where each color
 * carries its own layer. JSON, Parcel and the getLayerInfo lookup are all built on these three
 * fields. The section types call parse and getLayerInfo on each subsection. Reading from a Parcel
 * follows writeToParcel: the name, then the string array, then the typed color array.
 */
package io.ellato.sdk.data.editor

import android.os.Parcel
import android.os.Parcelable

import io.ellato.sdk.extensions.asJSONArray
import io.ellato.sdk.extensions.asStringArray

import org.json.JSONArray
import org.json.JSONObject

/** This defines a subsection; subsections are nested in sections, and can have either layers or
 * color-only layers */
data class SFEditorSubsection(
    val name: String,
    val layers: Array<String>,
    val colors: Array<SFEditorColor>
) : SFEditorBase() {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArray()!!,
        parcel.createTypedArray(SFEditorColor.CREATOR)!!
    )

    constructor(json: JSONObject) : this(
        json.getString("name"),
        json.optJSONArray("layers").asStringArray(),
        SFEditorColor.parse(json.optJSONArray("colors"))
    )

    override fun toJSON(): JSONObject {
        val layersJSON = layers.asJSONArray()
        val colorsJSON = JSONArray()

        for (color in colors) {
            colorsJSON.put(color.toJSON())
        }

        // Empty layers or colors are dropped from the output, so a subsection with neither
        // serializes to just its name.
        return JSONObject().apply {
            put("name", name)
            if (layersJSON.length() > 0) {
                put("layers", layersJSON)
            }
            if (colorsJSON.length() > 0) {
                put("colors", colorsJSON)
            }
        }
    }

    /**
     * Plain layers are checked before colors, so a name that appears in both yields the result
     * with false as the second argument. Both branches pass the subsection's own name as the third
     * argument.
     */
    fun getLayerInfo(layer: String): SFLayerInfo? {
        layers.forEach { l ->
            if (l == layer) {
                return SFLayerInfo(l, false, name)
            }
        }

        colors.forEach { color ->
            if (color.layer == layer) {
                return SFLayerInfo(color.layer, true, name)
            }
        }

        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringArray(layers)
        parcel.writeTypedArray(colors, flags)
    }

    companion object {
        fun parse(json: JSONArray?): Array<SFEditorSubsection> {
            // A null or empty array returns an empty one. Any element that is not an object, or
            // that lacks "name", makes getJSONObject or getString throw.
            if (json == null || json.length() == 0) {
                return arrayOf()
            }

            return ArrayList<SFEditorSubsection>().run {
                for (i in 0 until json.length()) {
                    add(SFEditorSubsection(json.getJSONObject(i)))
                }

                toTypedArray()
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SFEditorSubsection> {
            override fun createFromParcel(parcel: Parcel) =
                SFEditorSubsection(parcel)

            override fun newArray(size: Int) = arrayOfNulls<SFEditorSubsection>(size)
        }
    }
}

/*
 * Holds two lists of editor sections, keyed "man" and "woman", and moves them through JSON and
 * Parcel in that fixed order. getLayerInfo searches the first list before the second and marks the
 * result it finds with the list it came from.
 */
package io.ellato.sdk.data.editor

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

data class SFEditorSections(
    val man: Array<SFEditorSection>,
    val woman: Array<SFEditorSection>
) : SFEditorBase() {

    constructor(parcel: Parcel) : this(
        parcel.createTypedArray(SFEditorSection.CREATOR)!!,
        parcel.createTypedArray(SFEditorSection.CREATOR)!!
    )

    /**
     * Either key may be absent, because parse turns a null or empty array into an empty one.
     */
    constructor(json: JSONObject) : this(
        SFEditorSection.parse(json.optJSONArray("man")),
        SFEditorSection.parse(json.optJSONArray("woman"))
    )

    override fun toJSON(): JSONObject {
        val manJSON = JSONArray()
        for (section in man) {
            manJSON.put(section.toJSON())
        }

        val womanJSON = JSONArray()
        for (section in woman) {
            womanJSON.put(section.toJSON())
        }

        // Unlike the nested section types, this writes both keys every time, even when they hold
        // empty arrays.
        return JSONObject().apply {
            put("man", manJSON)
            put("woman", womanJSON)
        }
    }

    /**
     * A layer present in both lists is reported from "man" with forWoman set to false. The
     * returned object is changed in place before it is returned.
     */
    fun getLayerInfo(layer: String): SFLayerInfo? {
        man.forEach { section ->
            section.getLayerInfo(layer)?.let { sectionInfo ->
                sectionInfo.forWoman = false
                return sectionInfo
            }
        }

        woman.forEach { section ->
            section.getLayerInfo(layer)?.let { sectionInfo ->
                sectionInfo.forWoman = true
                return sectionInfo
            }
        }

        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedArray(man, flags)
        parcel.writeTypedArray(woman, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SFEditorSections> {
            override fun createFromParcel(p: Parcel) = SFEditorSections(p)
            override fun newArray(size: Int) = arrayOfNulls<SFEditorSections>(size)
        }
    }
}

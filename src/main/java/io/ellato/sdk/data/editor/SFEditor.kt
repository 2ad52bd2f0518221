/*
 * Holds an editor configuration of per-key integer prices, sections, a float v and NFT data, and
 * converts it to and from JSON and Android Parcels. The JSON constructor and toJSON use the keys
 * prices, sections, v and nft. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them. Layer lookups are passed on to the sections object.
 */
package io.ellato.sdk.data.editor

import android.os.Parcel
import android.os.Parcelable
import android.util.ArrayMap
import io.ellato.sdk.data.NFTData
import io.ellato.sdk.extensions.readStringIntArrayMap
import io.ellato.sdk.extensions.writeStringIntArrayMap
import org.json.JSONObject

data class SFEditor(
    val prices: ArrayMap<String, Int>,
    val sections: SFEditorSections,
    val v : Float,
    val nft: NFTData
): SFEditorBase() {

    companion object{
        @JvmField val CREATOR: Parcelable.Creator<SFEditor> = object : Parcelable.Creator<SFEditor> {
            override fun createFromParcel(parcel: Parcel) = SFEditor(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SFEditor>(size)
        }

        /**
         * Copies every key of the prices object into an ArrayMap, so {"a": 3} gives a mapped to 3;
         * getInt throws JSONException if a value cannot be read as an int.
         */
        private fun parsePrices(json: JSONObject): ArrayMap<String, Int>{
            val result = ArrayMap<String, Int>()
            val keys = json.keys()
            while (keys.hasNext()){
                val key = keys.next()
                val value = json.getInt(key)
                result[key] = value
            }

            return result
        }
    }

    /**
     * Reads the map, sections, float and nft in the order they were written; each !! turns a null
     * read into a NullPointerException.
     */
    constructor(parcel: Parcel): this(
        parcel.readStringIntArrayMap()!!,
        parcel.readParcelable(SFEditorSections::class.java.classLoader)!!,
        parcel.readFloat(),
        parcel.readParcelable(NFTData::class.java.classLoader)!!
    )

    /**
     * v arrives as a JSON double and is narrowed to Float, so digits beyond float precision are
     * lost.
     */
    constructor(json: JSONObject): this(
        parsePrices(json.getJSONObject("prices")),
        SFEditorSections(json.getJSONObject("sections")),
        json.getDouble("v").toFloat(),
        NFTData(json.getJSONObject("nft"))
    )

    override fun toJSON(): JSONObject {
        val prices = JSONObject()
        for (k in this.prices.keys){
            prices.put(k, this.prices[k])
        }
        return JSONObject().apply {
            put("prices", prices)
            put("sections", sections.toJSON())
            put("v", v)
            put("nft", nft.toJSON())
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringIntArrayMap(prices)
        parcel.writeParcelable(sections, flags)
        parcel.writeFloat(v)
        parcel.writeParcelable(nft, flags)
    }

    /**
     * Returns whatever sections gives for this layer name, which may be null.
     */
    fun getLayerInfo(layer: String): SFLayerInfo? {
        return sections.getLayerInfo(layer)
    }
}

/*
 * Holds an avatar NFT's address, layers, optional mint process id and index, parsed from JSON or
 * passed through a Parcel. The parcel constructor reads the fields in the same order writeToParcel
 * writes them. hasBackground is not written; on read it is recomputed from the layers through its
 * default.
 */
package io.ellato.sdk.data

import android.os.Parcel
import android.os.Parcelable
import io.ellato.sdk.api.Layers
import org.json.JSONObject

class AvatarNFTData(
    val address: String,
    val layers: Layers,
    var mintProcessId: String? = null,
    val index: Int,
    val hasBackground: Boolean = layers.hasBackground()
) : BaseData(), Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(Layers::class.java.classLoader)!!,
        parcel.readString(),
        parcel.readInt()
    )

    val isProcess: Boolean
        get() = address.isEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeParcelable(layers, flags)
        parcel.writeString(mintProcessId)
        parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AvatarNFTData> {
            override fun createFromParcel(parcel: Parcel): AvatarNFTData {
                return AvatarNFTData(parcel)
            }

            override fun newArray(size: Int): Array<AvatarNFTData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Needs address, index and a metadata.attributes array, and uses only the first
         * attribute's layers string. A missing or empty array, or any thrown error, gives null.
         */
        fun parse(json: JSONObject): AvatarNFTData? {
            return try {
                val address = json.getString("address")
                val attributes = json
                    .optJSONObject("metadata")
                    ?.getJSONArray("attributes")
                    ?: return null
                for (i in 0 until attributes.length()) {
                    val dna = attributes.getJSONObject(i).getString("layers")
                    return AvatarNFTData(
                        address,
                        Layers(dna),
                        index = json.getInt("index")
                    )
                }
                null
            } catch (error: Throwable) {
                null
            }
        }
    }
}

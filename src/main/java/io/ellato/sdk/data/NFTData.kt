/*
 * Carries the collection identifiers and avatar mint price, built from JSON or a Parcel and
 * written back to either in the same field order.
 */
package io.ellato.sdk.data

import android.os.Parcel
import android.os.Parcelable

import io.ellato.sdk.data.editor.SFEditorBase

import org.json.JSONObject

data class NFTData (val avatarCollection: String,
                    val avatarMintPrice: Long,
                    val wearablesCollection: String): SFEditorBase() {

    /**
     * Divides with Long integer division, which truncates, then narrows to Int; for example
     * 2_500_000_000 gives 2, and any price below 1_000_000_000 gives 0.
     */
    fun getUserLikeAvatarMintPrice() = (avatarMintPrice / 1_000_000_000).toInt()

    constructor(json: JSONObject): this(
        json.getString("avatar_collection"),
        json.getLong("avatar_mint_price"),
        json.getString("wearables_collection"),
    )

    /**
     * Reads fields in the exact order writeToParcel writes them, so reordering either side shifts
     * every field; a null string read throws through !!.
     */
    constructor(parcel: Parcel): this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
    )

    override fun toJSON(): JSONObject = JSONObject().apply {
        put("avatar_collection", avatarCollection)
        put("avatar_mint_price", avatarMintPrice)
        put("wearables_collection", wearablesCollection)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatarCollection)
        parcel.writeLong(avatarMintPrice)
        parcel.writeString(wearablesCollection)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NFTData> = object : Parcelable.Creator<NFTData> {
            override fun createFromParcel(parcel: Parcel): NFTData = NFTData(parcel)

            override fun newArray(size: Int): Array<NFTData?> = arrayOfNulls(size)
        }
    }

}

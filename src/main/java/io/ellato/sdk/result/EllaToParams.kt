/*
 * Parcelable launch options, an optional Layers and a camera-only flag, that the result contract
 * passes to createIntent; Builder assembles them and empty() gives no layers and the flag off.
 */
package io.ellato.sdk.result

import android.os.Parcel
import android.os.Parcelable

import io.ellato.sdk.api.Layers

data class EllaToParams(
    val layers: Layers?,
    val cameraOnly: Boolean
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them, layers first, then the flag as an int
     * where only 1 means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Layers::class.java.classLoader),
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(layers, flags)
        parcel.writeInt(if (cameraOnly) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EllaToParams> = object : Parcelable.Creator<EllaToParams> {

            override fun createFromParcel(parcel: Parcel): EllaToParams {
                return EllaToParams(parcel)
            }

            override fun newArray(size: Int): Array<EllaToParams?> {
                return arrayOfNulls(size)
            }
        }

        fun empty() = EllaToParams(null, false)
    }

    class Builder {

        private var layers: Layers? = null
        /**
         * Starts false; cameraOnly() can set it but nothing in Builder clears it again.
         */
        private var cameraOnly: Boolean = false

        fun setLayers(layers: Layers) = apply { this.layers = layers }

        fun setLayers(layers: String) = apply { this.layers = Layers(layers) }

        fun cameraOnly() = apply { this.cameraOnly = true }

        fun build() = EllaToParams(
            layers = layers,
            cameraOnly = cameraOnly
        )
    }
}

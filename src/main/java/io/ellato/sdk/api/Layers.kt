package io.ellato.sdk.api

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import io.ellato.sdk.EllaTo
import io.ellato.sdk.data.StickerType
import io.ellato.sdk.extensions.copyWithRemove

/**
 * Represents a collection of layers used for a sticker.
 *
 * @property _value Internal string value representing all layers separated by ";".
 */
class Layers(
    private val _value: String
): Parcelable {

    companion object {

        const val LAYER_SEX_WOMAN = "0"
        const val LAYER_WOMAN_BODY = "25"
        const val LAYER_MAN_BODY = "1"
        const val LAYER_DEFAULT_BACKGROUND = "338"
        const val LAYER_SEPARATOR = ";"

        const val LAYER_DEFAULT = "1;2;3;83"
        const val STICKER_TYPE_PREFIX = "s"

        const val BACKGROUND = "background"
        const val CLOTHING = "clothing"
        const val GLASSES = "glasses"
        const val ACCESSORIES = "accessories"
        const val TATTOOS = "tattoos"
        const val MASKS = "masks"

        const val BEARD = "beard"
        const val BRISTLE = "bristle"
        const val MOUSTACHE = "moustache"
        const val HEAD = "head"
        const val FACELINES = "facelines"
        const val EYES = "eyes"
        const val NOSE = "nose"
        const val MOUTH = "mouth"
        const val EYEBROWS = "eyebrows"

        @JvmField
        val CREATOR: Parcelable.Creator<Layers> = object : Parcelable.Creator<Layers> {
            override fun createFromParcel(parcel: Parcel): Layers = Layers(parcel)

            override fun newArray(size: Int): Array<Layers?> = arrayOfNulls(size)
        }

        fun Layers?.isEmpty(): Boolean {
            // A null value, an empty value, the bare woman marker, or exactly the default set
            // "1;2;3;83" all count as empty; any reordering of the default set does not.
            return this == null || value.isEmpty() || value == LAYER_SEX_WOMAN || value == LAYER_DEFAULT
        }
    }

    /**
     * Constructs Layers from a list of strings.
     *
     * @param values List of layer IDs as strings.
     */
    constructor(values: List<String>) : this(values.joinToString(separator = LAYER_SEPARATOR))

    /**
     * Creates Layers object from Parcelable.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    /**
     * Value as string of all selected layers.
     */
    val value: String get() = _value

    /**
     * List of layer IDs as strings split from value.
     */
    private val splitted get() = value.split(LAYER_SEPARATOR)

    /**
     * Checks if the sticker is of a woman based on specific layers.
     *
     * @return true if the sticker represents a woman, false otherwise.
     */
    val woman: Boolean get() = contains(LAYER_SEX_WOMAN) || contains(LAYER_WOMAN_BODY)

    /**
     * Gets the type of sticker based on the first layer in the value string.
     *
     * @return Type of sticker.
     */
    val stickerType: StickerType get() = splitted.getOrNull(0)?.takeIf {
        // Only a first layer starting with "s" marks a sticker; the rest must parse as an Int, so
        // "sx" throws NumberFormatException rather than falling back to None.
        it.startsWith(STICKER_TYPE_PREFIX)
    }?.removePrefix(STICKER_TYPE_PREFIX)?.toInt()?.let {
        // The number indexes StickerType.values() by position, so an index past the last entry
        // throws rather than returning None.
        StickerType.values()[it]
    } ?: StickerType.None

    /**
     * Returns a URI for a sticker image based on the provided size.
     *
     * @param size Size of the sticker image.
     * @return URI of the sticker image.
     */
    fun getUri(size: Int = 512): Uri = Uri.parse("${EllaToApi.API_URL}/png/$value?size=$size")

    /**
     * Toggles the sex of the sticker between man and woman.
     *
     * @return New Layers object with the sex toggled.
     */
    fun toggleSex(): Layers {
        // The man branch removes LAYER_MAN_BODY before adding it, so the result holds exactly one
        // copy and it ends up last.
        return if(woman) {
            // minus drops every occurrence of the ID, so duplicates of the woman markers are all
            // cleared.
            minus(LAYER_SEX_WOMAN)
                .minus(LAYER_WOMAN_BODY)
                .minus(LAYER_MAN_BODY)
                .plus(LAYER_MAN_BODY)
        } else {
            // Both woman markers are appended at the end; for "1;2;3;83" the result is
            // "2;3;83;0;25".
            minus(LAYER_MAN_BODY)
                .plus(LAYER_SEX_WOMAN)
                .plus(LAYER_WOMAN_BODY)
        }
    }


    /**
     * Adds a Layers object to the current layers.
     *
     * @param b Another Layers object to add.
     * @return Combined Layers object.
     */
    fun plus(b: Layers): Layers {
        return plus(b.value)
    }

    /**
     * Adds a string to the current layers.
     *
     * @param b String representing layer ID to add.
     * @return Combined Layers object.
     */
    fun plus(b: String): Layers {
        // The separator is added even when either side is empty, so plus on an empty value gives
        // ";id", and the list then holds an empty ID.
        return Layers("$_value$LAYER_SEPARATOR$b")
    }

    /**
     * Removes a string from the current layers.
     *
     * @param b String representing layer ID to remove.
     * @return New Layers object without the specified layer.
     */
    infix fun minus(b: String): Layers {
        // Matches whole IDs only, so removing "1" leaves "12" and "25" untouched.
        return Layers(splitted.copyWithRemove { it == b })
    }

    /**
     * Checks if the layers contain a specific layer ID.
     *
     * @param a String representing a layer ID.
     * @return true if the layer is contained, false otherwise.
     */
    operator fun contains(a: String): Boolean {
        // Compares whole IDs after splitting, so "2" is not found in "25".
        return splitted.contains(a)
    }

    /**
     * Checks if the layers contain a Layers object.
     *
     * @param a Layers object to check.
     * @return true if the Layers object is contained, false otherwise.
     */
    operator fun contains(a: Layers): Boolean {
        // The other value is treated as one ID, so a multi-layer Layers like "1;2" is never found.
        return splitted.contains(a.value)
    }

    /**
     * Replaces a specific layers in the current layers.
     *
     * @param layerValue Layer ID with replacement.
     * @return New Layers object with the layers replaced.
     */
    infix fun replace(layerValue: String): Layers {
        // A layer with no known subsection is simply appended, leaving any existing layers as they
        // are.
        val replaceSubsectionName = EllaTo.getSubsectionByLayer(
            layerValue
        )?.name ?: return plus(layerValue)
        // Every layer of that subsection is removed first, so at most one remains and the new one
        // goes last.
        return removeLayerBySection(replaceSubsectionName).plus(layerValue)
    }

    /**
     * Gets the first layers in the current layers that belongs to a specified subsection name.
     *
     * @param sectionName Subsection Name to search for.
     * @return Layers object if found; otherwise null.
     */
    fun getLayerBySection(sectionName: String): Layers? {
        // Returns only the first match as a single-ID Layers, even when several layers share the
        // section.
        return splitted.firstOrNull {
            EllaTo.hasLayerSection(it, sectionName)
        }?.let {
            Layers(it)
        }
    }

    /**
     * Removes all layers in the current layers that belongs to a specified by subsection name.
     *
     * @param sectionName Subsection Name to remove.
     * @return New Layers object with the specified subsection layers removed.
     */
    fun removeLayerBySection(sectionName: String): Layers {
        return Layers(splitted.filterNot {
            EllaTo.hasLayerSection(it, sectionName) })
    }

    /**
     * Checks if the current layers belong to a specified subsection name.
     *
     * @param subsection Subsection Name to check.
     * @return true if the specified subsection exists, false otherwise.
     */
    fun hasUseSubsection(subsection: String): Boolean {
        return getLayerBySection(subsection) != null
    }

    /**
     * Gets the background layers in the current layers. Default background is LAYER_DEFAULT_BACKGROUND.
     *
     * @return Layers object representing the background.
     */
    fun getBackgroundLayers(): Layers {
        // When no background layer is present this returns the default background; use
        // hasBackground to tell the two cases apart.
        return getLayerBySection(BACKGROUND) ?: Layers(LAYER_DEFAULT_BACKGROUND)
    }

    /**
     * Returns a new Layers object with the background layers removed.
     *
     * @return New Layers object without background layers.
     */
    fun withoutBackground(): Layers {
        return removeLayerBySection(BACKGROUND)
    }

    /**
     * Checks if the current layers contain background layers.
     *
     * @return true if background layers are present, false otherwise.
     */
    fun hasBackground(): Boolean {
        return getLayerBySection(BACKGROUND) != null
    }

    /**
     * Converts the current layers to a sticker layers with a specified type.
     *
     * @param type Type of sticker to convert to.
     * @return New Layers object representing a sticker.
     */
    fun asSticker(type: StickerType): Layers {
        // The type prefix must come first because stickerType reads only the first ID; for code 2
        // and "1;2" this gives "s2;1;2".
        return Layers("${STICKER_TYPE_PREFIX}${type.code}$LAYER_SEPARATOR$_value")
    }

    /**
     * Returns the string representation of the current layers.
     */
    override fun toString() = _value

    /**
     * Layers are equal when their values are, as setLayers and hasLayers expect.
     */
    override fun equals(other: Any?) = other is Layers && other._value == _value
    override fun hashCode() = _value.hashCode()
    override fun describeContents() = 0

    /**
     * Only the raw string is written, matching the Parcel constructor, which turns a null string
     * into an empty one.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_value)
    }
}

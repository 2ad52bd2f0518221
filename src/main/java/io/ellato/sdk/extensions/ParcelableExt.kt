/*
 * Writes and reads an ArrayMap<String, Int> in a Parcel as a size followed by key-value pairs.
 */
package io.ellato.sdk.extensions

import android.os.Parcel
import android.util.ArrayMap

internal fun Parcel.writeStringIntArrayMap(map: ArrayMap<String, Int>?) {
    if (map == null) {
        // -1 marks a null map, so the reader can tell it apart from an empty map, which writes 0.
        writeInt(-1)
        return
    }
    val size = map.size
    writeInt(size)
    for (i in 0 until size) {
        writeString(map.keyAt(i))
        writeInt(map.valueAt(i))
    }
}

internal fun Parcel.readStringIntArrayMap(): ArrayMap<String, Int>? {
    val size = readInt()
    if (size < 0) {
        return null
    }
    val map = ArrayMap<String, Int>(size)
    for (i in 0 until size) {
        // Reads must follow the writer's order of key, then value.
        map[readString()] = readInt()
    }
    return map
}

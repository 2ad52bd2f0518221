package io.ellato.sdk.extensions

import android.os.Parcel
import android.util.ArrayMap

/**
 * A length of -1 marks null so the reader can tell it from an empty map.
 */
internal fun Parcel.writeStringIntArrayMap(m: ArrayMap<String, Int>?) {
    if (m == null) {
        writeInt(-1)
        return
    }
    val N = m.size
    writeInt(N)
    for (i in 0 until N) {
        writeString(m.keyAt(i))
        writeInt(m.valueAt(i))
    }
}

internal fun Parcel.readStringIntArrayMap(): ArrayMap<String, Int>? {
    val N = readInt()
    if (N < 0) {
        return null
    }
    // Entries must be read in the exact order writeStringIntArrayMap wrote them.
    val m = ArrayMap<String, Int>(N)
    for (i in 0 until N) {
        m[readString()] = readInt()
    }
    return m
}

/*
 * Scale types carry integer codes, and fromType maps a code back to its constant or throws on
 * unknown codes.
 */
package io.ellato.sdk.utils

enum class ScaleType(val type: Int) {
    FIT_XY(1),
    CENTER_CROP(2),
    CENTER_INSIDE(3),
    FIT_START(4),
    FIT_CENTER(5),
    FIT_END(6);

    companion object {
        fun fromType(type: Int) =
            values().find { it.type == type } ?: throw IllegalArgumentException("Unknown type: $type")

    }
}

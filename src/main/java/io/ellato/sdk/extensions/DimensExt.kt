/*
 * Converts dp or sp values to pixels from system display metrics; only the Int versions round.
 */
package io.ellato.sdk.extensions

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * At density 2.625, 10.getDp() is 26.25, which rounds to 26.
 */
internal fun Int.getDp() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

internal fun Float.getDp() = this * Resources.getSystem().displayMetrics.density

internal fun Int.getSp() = (this * Resources.getSystem().displayMetrics.scaledDensity).roundToInt()

internal fun Float.getSp() = this * Resources.getSystem().displayMetrics.scaledDensity

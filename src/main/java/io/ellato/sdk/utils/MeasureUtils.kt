/*
 * Computes Android view sizes and child MeasureSpecs, and sizes an image inside a view.
 * measureImage ties the parts together: getAvailableSize turns each axis spec, min/max limits and
 * used space into free room, the scale type picks a scale for the image, and getMeasurement turns
 * the clipped image size plus used space back into the size the view reports. The makeSpec helpers
 * pack clamped sizes into a MeasureSpec. The object keeps no state, and results are written into
 * the caller's mutable MeasureImageResult.
 */
package io.ellato.sdk.utils

import android.view.View.MeasureSpec
import kotlin.math.max
import kotlin.math.min

internal object MeasureUtils {
    private const val SPEC_SIZE_MIN = 0
    private const val SPEC_SIZE_MAX = (1 shl 30) - 1 //largest size that fits in a MeasureSpec

    /**
     * Returns the size one axis should report. AT_MOST clamps content to [minSize, maxSize] but
     * never exceeds the spec: spec 500, min 100, max 400, content 450 gives 400, while spec 300
     * gives 300. UNSPECIFIED clamps content, and minSize wins if it exceeds maxSize. EXACTLY
     * returns the spec size and ignores all limits.
     */
    fun getMeasurement(measureSpec: Int, minSize: Int, maxSize: Int, contentSize: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        val result = when (specMode) {
            MeasureSpec.AT_MOST -> when {
                specSize < minSize -> specSize //available size is below minimum size
                specSize < contentSize -> specSize //can't be higher than maximum available size
                else -> max(minSize, min(contentSize, maxSize))
            }
            MeasureSpec.UNSPECIFIED -> when {
                contentSize < minSize -> minSize //at least minimum size
                contentSize > maxSize -> maxSize
                else -> contentSize
            }
            MeasureSpec.EXACTLY -> specSize //can't be higher and can't be lower than exact size
            else -> throw IllegalArgumentException("Unknown specMode: $specMode")
        }
        return result
    }

    /**
     * The size is clamped to 0..SPEC_SIZE_MAX before packing, so a negative or oversized value
     * cannot spill into the mode bits. The two helpers below clamp the same way but fix the mode.
     */
    fun makeSpec(size: Int, mode: Int): Int =
        MeasureSpec.makeMeasureSpec(max(0, min(size, SPEC_SIZE_MAX)), mode)

    fun makeSpecExactly(size: Int): Int =
        MeasureSpec.makeMeasureSpec(max(0, min(size, SPEC_SIZE_MAX)), MeasureSpec.EXACTLY)

    fun makeSpecAtMost(size: Int): Int =
        MeasureSpec.makeMeasureSpec(max(0, min(size, SPEC_SIZE_MAX)), MeasureSpec.AT_MOST)

    fun makeSpecUnspecified(): Int =
        MeasureSpec.makeMeasureSpec(SPEC_SIZE_MIN, MeasureSpec.UNSPECIFIED)

    /**
     * Derives a child spec once usedSize is taken from the parent, and the result never drops
     * below 0. AT_MOST is also capped by maxSize: parent 800, max 600, used 100 gives AT_MOST 500.
     * EXACTLY ignores maxSize.
     */
    fun makeSpecFromParent(parentMeasureSpec: Int, maxSize: Int, usedSize: Int): Int {
        val parentSpecMode = MeasureSpec.getMode(parentMeasureSpec)
        val parentSpecSize = MeasureSpec.getSize(parentMeasureSpec)

        val childSpecMode: Int
        val childSpecSize: Int
        when (parentSpecMode) {
            MeasureSpec.AT_MOST -> {
                childSpecMode = MeasureSpec.AT_MOST
                childSpecSize = max(0, min(parentSpecSize, maxSize) - usedSize)
            }
            MeasureSpec.EXACTLY -> {
                childSpecMode = MeasureSpec.EXACTLY
                childSpecSize = max(0, parentSpecSize - usedSize)
            }
            else -> { //MeasureSpec.UNSPECIFIED and other
                // An unbounded parent stays unbounded only when nothing is used. Otherwise the
                // child gets AT_MOST of maxSize minus usedSize.
                if (usedSize == 0) {
                    return makeSpecUnspecified()
                } else {
                    childSpecMode = MeasureSpec.AT_MOST
                    childSpecSize = max(0, maxSize - usedSize)
                }
            }
        }
        return makeSpec(childSpecSize, childSpecMode)
    }

    /**
     * Gives the free room on one axis. A bounded spec is clamped to [minSize, maxSize], with min
     * checked first, and an unbounded one uses maxSize. usedSize is then subtracted with a floor
     * of 0, so EXACTLY 1000, max 800, used 50 gives 750.
     */
    fun getAvailableSize(spec: Int, minSize: Int, maxSize: Int, usedSize: Int): Int {
        val specSize = MeasureSpec.getSize(spec)
        val specMode = MeasureSpec.getMode(spec)

        val availableSize = when (specMode) {
            MeasureSpec.AT_MOST, MeasureSpec.EXACTLY ->
                when {
                    specSize < minSize -> max(0, minSize - usedSize) //can't be smaller than minimum size
                    specSize > maxSize -> max(0, maxSize - usedSize) //can't be higher than maximum available size
                    else -> max(0, specSize - usedSize)
                }
            else -> {
                max(0, maxSize - usedSize)
            }
        }
        return availableSize
    }

    fun measureImage(args: MeasureImageArgs, outResult: MeasureImageResult) {
        val availWidth = getAvailableSize(args.viewWidthMeasureSpec, args.viewMinWidth,
            args.viewMaxWidth, args.viewUsedWidth)
        val availHeight = getAvailableSize(args.viewHeightMeasureSpec, args.viewMinHeight,
            args.viewMaxHeight, args.viewUsedHeight)

        val scaleTargetX: Float
        val scaleTargetY: Float
        when {
            // The larger ratio makes the image cover both axes. Room 300x300 and image 600x200
            // give a scale of 1.5 and an image of 900x300, which is clipped to the room further
            // down.
            args.viewScaleType === ScaleType.CENTER_CROP -> {
                val scaleX = availWidth.toFloat() / args.imageWidth
                val scaleY = availHeight.toFloat() / args.imageHeight
                scaleTargetX = max(scaleX, scaleY)
                scaleTargetY = scaleTargetX
            }
            // The image shrinks when either axis overflows. Otherwise it keeps scale 1 unless
            // adjustViewBounds allows it to grow. In a 300x300 room, 600x200 becomes 300x100,
            // while 100x100 stays 100x100.
            args.viewScaleType === ScaleType.CENTER_INSIDE -> {
                val scaleX = availWidth.toFloat() / args.imageWidth
                val scaleY = availHeight.toFloat() / args.imageHeight
                //Fixed scale cannot be used - with adjustViewBounds=true we can stretch image when it is smaller
                val scale = if (args.viewAdjustViewBounds || scaleX < 1f || scaleY < 1f) min(scaleX, scaleY)
                    else 1f
                scaleTargetX = scale
                scaleTargetY = scale
            }
            // All three FIT types share one uniform fit scale, and their alignment plays no part
            // in the size.
            args.viewScaleType === ScaleType.FIT_START || args.viewScaleType === ScaleType.FIT_CENTER
                || args.viewScaleType === ScaleType.FIT_END -> {
                val scaleX = availWidth.toFloat() / args.imageWidth
                val scaleY = availHeight.toFloat() / args.imageHeight
                scaleTargetX = min(scaleX, scaleY)
                scaleTargetY = scaleTargetX
            }
            else -> {
                scaleTargetX = availWidth.toFloat() / args.imageWidth
                scaleTargetY = availHeight.toFloat() / args.imageHeight
            }
        }

        // Adding 0.5 before truncating rounds to the nearest whole number for non-negative values.
        outResult.imageWidth = (scaleTargetX * args.imageWidth + 0.5f).toInt()
        outResult.imageHeight = (scaleTargetY * args.imageHeight + 0.5f).toInt()
        // The scaled image is capped at the free room before used space is added back, so a
        // cropped image cannot push the view past its room.
        outResult.viewWidth = getMeasurement(args.viewWidthMeasureSpec, args.viewMinWidth,
            args.viewMaxWidth, min(availWidth, outResult.imageWidth) + args.viewUsedWidth)
        outResult.viewHeight = getMeasurement(args.viewHeightMeasureSpec, args.viewMinHeight,
            args.viewMaxHeight, min(availHeight, outResult.imageHeight) + args.viewUsedHeight)
    }

    /**
     * The fields are mutable, so one instance can be refilled for each measure pass. The used
     * sizes are subtracted from the room and added back to the measured size.
     */
    data class MeasureImageArgs (
        var imageWidth: Int = 0,
        var imageHeight: Int = 0,
        var viewWidthMeasureSpec: Int = 0,
        var viewHeightMeasureSpec: Int = 0,
        var viewMinWidth: Int = 0,
        var viewMinHeight: Int = 0,
        var viewMaxWidth: Int = 0,
        var viewMaxHeight: Int = 0,
        var viewUsedWidth: Int = 0,
        var viewUsedHeight: Int = 0,
        var viewScaleType: ScaleType? = null,
        var viewAdjustViewBounds: Boolean = false
    )

    /**
     * Holds measureImage's output. The image size can exceed the view size for CENTER_CROP.
     */
    data class MeasureImageResult (
        var viewWidth: Int = 0,
        var viewHeight: Int = 0,
        var imageWidth: Int = 0,
        var imageHeight: Int = 0
    )
}

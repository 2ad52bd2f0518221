/*
 * Draws a ring of 24 rounded dashes that spins continuously around the view's centre and morphs
 * between three preset looks. Callers pick a look through fullRadiusSmallLines, fullRadiusBigLines
 * or smallRadius, which all route into configView. configView either sets the four shape fields at
 * once or animates them together with ObjectAnimators through the companion Property objects.
 * Every field setter invalidates, and onDraw invalidates again at its end, so frames keep coming
 * while the view is visible and attached. Rotation advances by the wall-clock time since the
 * previous frame, and visibility or attach changes restart that clock.
 */
package io.ellato.sdk.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import io.ellato.sdk.R
import io.ellato.sdk.extensions.resolveColor

internal class CameraIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    companion object {

        /**
         * Dashes are spaced evenly, 360 / 24 = 15 degrees apart.
         */
        private const val LINES_COUNT = 24
        private val CIRCLE_RADIUS_SMALL = dp(40f)
        private val LINES_WIDTH_SMALL = dp(5f)
        private val LINES_WIDTH_BIG = dp(2.5f)

        private val LINES_LENGTH_SMALL = LINES_WIDTH_SMALL
        private val LINES_LENGTH_BIG = dp(16f)

        /**
         * Milliseconds per full turn; onDraw turns these into degrees per elapsed millisecond.
         */
        private const val ROTATION_PERIOD_SLOW = 20000f
        private const val ROTATION_PERIOD_FAST = 5000f

        /**
         * Type tags let configView ignore a repeated request while an animation toward the same
         * preset is still running.
         */
        private const val ANIM_TYPE_FULL_SMALL = 0
        private const val ANIM_TYPE_FULL_BIG = 1
        private const val ANIM_TYPE_SMALL_SMALL = 2

        /**
         * These Property wrappers let ObjectAnimator drive the view's fields through their
         * invalidating setters.
         */
        private val circleRadiusProperty = object : Property<CameraIndicatorView, Float>(Float::class.java, "circleRadius") {
            override operator fun set(view: CameraIndicatorView, value: Float) {
                view.circleRadius = value
            }

            override operator fun get(view: CameraIndicatorView): Float {
                return view.circleRadius
            }
        }

        private val linesHeightProperty = object : Property<CameraIndicatorView, Float>(Float::class.java, "linesLength") {
            override operator fun set(view: CameraIndicatorView, value: Float) {
                view.linesLength = value
            }

            override operator fun get(view: CameraIndicatorView): Float {
                return view.linesLength
            }
        }

        private val linesWidthProperty = object : Property<CameraIndicatorView, Float>(Float::class.java, "linesWidth") {
            override operator fun set(view: CameraIndicatorView, value: Float) {
                view.linesWidth = value
            }

            override operator fun get(view: CameraIndicatorView): Float {
                return view.linesWidth
            }
        }

        private val rotationPeriodProperty = object : Property<CameraIndicatorView, Float>(Float::class.java, "rotationPeriod") {
            override operator fun set(view: CameraIndicatorView, value: Float) {
                view.rotationPeriod = value
            }

            override operator fun get(view: CameraIndicatorView): Float {
                return view.rotationPeriod
            }
        }

        val animationDuration = 240L
        val animationInterpolator = AccelerateDecelerateInterpolator()

        // Converts dp to pixels using the system density, rounded up
        private fun dp(dp: Float): Float {
            // For example, density 2 gives dp(40f) = ceil(0.5 + 80) = 81, so results are always
            // whole pixels.
            return Math.ceil((0.5f + Resources.getSystem().displayMetrics.density * dp).toDouble()).toFloat()
        }
    }

    private val linePaint = Paint()
    private val lineRect = RectF()

    /**
     * Outward length of each dash in px, measured from the inner circle edge.
     */
    var linesLength = LINES_LENGTH_BIG
        set(value) {
            field = value
            invalidate()
        }

    var linesWidth = LINES_WIDTH_BIG
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Milliseconds per full turn; smaller values spin faster.
     */
    var rotationPeriod = ROTATION_PERIOD_SLOW
    set(value) {
        field = value
        invalidate()
    }

    /**
     * Inner radius where the dashes start; 0 means not yet known, and onDraw fills it in from the
     * measured width.
     */
    var circleRadius = 0f
    set(value) {
        field = value
        invalidate()
    }

    /**
     * Accumulated rotation angle in degrees, passed to Canvas.rotate on every frame.
     */
    private var radOffset = 0f

    /**
     * Timestamp of the previous frame, so rotation speed does not depend on frame rate.
     */
    private var lastUpdateTime: Long = 0
    private var currentAnimType: Int = 0

    /**
     * Non-null only while a preset animation runs; the listener clears it on end or cancel.
     */
    private var currentAnimator: AnimatorSet? = null

    init {
        linePaint.color = context.resolveColor(R.attr.sf_accentColor)
    }

    /**
     * Restarting the clock keeps the time spent hidden from becoming one large jump in rotation on
     * the next frame.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        lastUpdateTime = System.currentTimeMillis()
        invalidate()
    }

    /**
     * Same clock reset as setVisibility, for the time spent detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lastUpdateTime = System.currentTimeMillis()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Returning here without invalidate is what stops the self-sustaining redraw loop.
        if (visibility != View.VISIBLE || !isAttachedToWindow) {
            return
        }

        // The radius can't be known before measurement, so it is filled in on the first draw.
        if (circleRadius == 0f) {
            circleRadius = fullWidthRadius()
        }

        val cx = canvas.width / 2
        val cy = canvas.height / 2

        canvas.save()
        val newTime = System.currentTimeMillis()
        val dt = newTime - lastUpdateTime
        lastUpdateTime = newTime
        // For example, a 16 ms frame at the slow 20000 ms period adds 360*16/20000 = 0.288
        // degrees; at 5000 ms it adds 1.152.
        radOffset += (360L * dt / rotationPeriod)
        canvas.rotate(radOffset, cx.toFloat(), cy.toFloat())

        // The template dash is a vertical bar centred on cx, sitting above the inner circle: its
        // bottom is circleRadius above the centre, and it extends linesLength further out.
        lineRect.left = cx - linesWidth / 2
        lineRect.right = cx + linesWidth / 2
        lineRect.bottom = cy - circleRadius
        lineRect.top = lineRect.bottom - linesLength

        val lineRadius = linesWidth / 2
        val rotateStep = 360f / LINES_COUNT

        // Each pass rotates the canvas another 15 degrees around the centre, so redrawing the same
        // rect builds the full ring; restore then undoes all these rotations.
        for (i in 0 until LINES_COUNT) {
            canvas.drawRoundRect(lineRect, lineRadius, lineRadius, linePaint)
            canvas.rotate(rotateStep, cx.toFloat(), cy.toFloat())
        }
        canvas.restore()
        // Requests the next frame immediately, which keeps the ring turning.
        invalidate()
    }

    // Uses the width spec for both dimensions to keep the view square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Full-width ring with short, thick dashes at the slow speed.
     */
    fun fullRadiusSmallLines(anim: Boolean) {
        configView(ANIM_TYPE_FULL_SMALL, anim, LINES_LENGTH_SMALL, LINES_WIDTH_SMALL, ROTATION_PERIOD_SLOW, fullWidthRadius())
    }

    /**
     * Full-width ring with long, thin dashes at the slow speed.
     */
    fun fullRadiusBigLines(anim: Boolean) {
        configView(ANIM_TYPE_FULL_BIG, anim, LINES_LENGTH_BIG, LINES_WIDTH_BIG, ROTATION_PERIOD_SLOW, fullWidthRadius())
    }

    /**
     * Fixed small inner radius with short, thick dashes, spinning four times faster.
     */
    fun smallRadius(anim: Boolean) {
        configView(ANIM_TYPE_SMALL_SMALL, anim, LINES_LENGTH_SMALL, LINES_WIDTH_SMALL, ROTATION_PERIOD_FAST, CIRCLE_RADIUS_SMALL)
    }

    /**
     * Does nothing while an animation toward the same preset is running; otherwise cancels any
     * running animator first, so two animators never drive the fields at once.
     */
    private fun configView(type: Int, anim: Boolean, newLinesLength: Float, newLinesWidth: Float, newRotationPeriod: Float, newCircleRadius: Float) {
        if (currentAnimator != null && type == currentAnimType) {
            return
        }
        currentAnimator?.cancel()

        // Animating needs a positive target radius; before layout fullWidthRadius returns 0, so
        // the fields are set directly. Only this branch records currentAnimType.
        if (anim && newCircleRadius > 0) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this, circleRadiusProperty, newCircleRadius),
                    ObjectAnimator.ofFloat(this, linesHeightProperty, newLinesLength),
                    ObjectAnimator.ofFloat(this, rotationPeriodProperty, newRotationPeriod),
                    ObjectAnimator.ofFloat(this, linesWidthProperty, newLinesWidth))
            animatorSet.addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            currentAnimator = null
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            currentAnimator = null
                        }
                    })

            animatorSet.duration = animationDuration
            animatorSet.interpolator = animationInterpolator
            animatorSet.start()
            currentAnimator = animatorSet
            currentAnimType = type
        } else {
            circleRadius = newCircleRadius
            linesLength = newLinesLength
            rotationPeriod = newRotationPeriod
            linesWidth = newLinesWidth
        }
    }

    /**
     * Radius that leaves room for the longest, widest dashes inside the view. For example, width
     * 400 at density 2 gives 200 - 33 - 6 = 161. Returns 0 before measurement.
     */
    private fun fullWidthRadius(): Float {
        return if (measuredWidth == 0) 0f else measuredWidth / 2 - LINES_LENGTH_BIG - LINES_WIDTH_BIG
    }
}

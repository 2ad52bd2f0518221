/*
 * Displays the layers described by a Layers value by handing all drawing state to an
 * EllaToDrawable, which does the painting. XML attributes and setters are routed through the
 * view's properties onto that drawable. The view itself paints only a thin oval ring, and only on
 * circular views whose layers have no background. The drawable's callback is this view, so the
 * drawable's invalidations trigger redraws here. Attach and detach events, temporary ones
 * included, are forwarded to the drawable.
 */
package io.ellato.sdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import io.ellato.sdk.R
import io.ellato.sdk.api.Layers
import io.ellato.sdk.drawable.EllaToDrawable
import io.ellato.sdk.extensions.getDp
import io.ellato.sdk.extensions.resolveColor
import io.ellato.sdk.render.processor.PostProcessor

open class EllaToView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * The size, bgColor, circle and outline properties read and write this object directly.
     */
    private val drawable = EllaToDrawable(context)
    /**
     * Stroke for the ring drawn in onDraw. It is separate from setBorder, which styles the
     * drawable's own border.
     */
    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    open var border: Boolean = true
    /**
     * Written only by setLayers while border is true. When true, onDraw skips the ring.
     */
    var hasLayerWithBackground: Boolean = false

    var size: Int
        get() = drawable.size
        set(value) {
            drawable.size = value
        }

    var bgColor: Int
        get() = drawable.backgroundColor
        set(value) {
            drawable.backgroundColor = value
        }

    var circle: Boolean
        get() = drawable.circle
        set(value) {
            drawable.circle = value
        }


    var placeholderType: EllaToDrawable.PlaceholderType
        get() = EllaToDrawable.PlaceholderType.None
        set(value) {
            drawable.placeholderType = value
        }

    var outline: Boolean
        get() = drawable.outline
        set(value) {
            drawable.outline = value
        }

    init {
        borderPaint.apply {
            // The ring is a 1dp stroke in the theme's dividerColor.
            color = context.resolveColor(R.attr.dividerColor)
            style = Paint.Style.STROKE
            strokeWidth = 1f.getDp()
        }

        context.obtainStyledAttributes(
            attrs,
            R.styleable.EllaToView,
            0, defStyle
        ).apply {
            // Attributes are applied through the public setters, so each value reaches the
            // drawable. Layers are set only when the sfv_layers string is present.
            size = getInt(R.styleable.EllaToView_sfv_size, 0)
            circle = getBoolean(R.styleable.EllaToView_sfv_circle, false)
            getString(R.styleable.EllaToView_sfv_layers)?.let {
                setLayers(Layers(it))
            }
            bgColor = getColor(R.styleable.EllaToView_sfv_color, Color.TRANSPARENT)
            outline = getBoolean(R.styleable.EllaToView_sfv_outline, false)
            // The integer attribute is used directly as an index into PlaceholderType.entries, so
            // it must be a valid ordinal. The default 0 selects the first entry.
            placeholderType = EllaToDrawable.PlaceholderType.entries[
                getInt(
                    R.styleable.EllaToView_sfv_placeholderType,
                    0
                )
            ]

            // When neither attribute is given, this passes Color.TRANSPARENT and 0f, giving an
            // invisible, zero-width border.
            setBorder(
                getInt(R.styleable.EllaToView_sfv_borderColor, Color.TRANSPARENT),
                getDimension(R.styleable.EllaToView_sfv_borderSize, 0f)
            )

            // The TypedArray must be recycled after every read, so no getter may follow this call.
            recycle()
        }

        // Routes the drawable's invalidations to this view. verifyDrawable accepts it, so the view
        // redraws.
        drawable.callback = this
    }

    fun addPostProcessor(postProcessor: PostProcessor) {
        drawable.addPostProcessor(postProcessor)
    }

    fun setLayers(layers: Layers, callback: (() -> Unit)? = null) {
        drawable.setLayers(layers, callback)
        // While border is false, hasLayerWithBackground keeps whatever value it last had.
        if (border) {
            hasLayerWithBackground = layers.hasBackground()
        }
    }

    fun getLayers(): Layers? {
        return drawable.layers
    }

    fun clear() {
        drawable.clear()
    }

    fun setBorder(color: Int, size: Float) {
        drawable.setBorder(color, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawable.draw(canvas)
        // For example, a circular view with border on and layers without a background gets a ring
        // inscribed in its measured bounds, painted over the drawable.
        if (border && !hasLayerWithBackground && circle) {
            canvas.drawOval(
                0f,
                0f,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                borderPaint
            )
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return drawable == who || super.verifyDrawable(who)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The drawable is stretched to the full new size on every size change.
        drawable.setBounds(0, 0, w, h)
    }

    // Keeps the view square: the height follows the width spec.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Returning false lets the framework apply view alpha without an offscreen buffer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawable.onDetach()
    }

    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        // Temporary detach and reattach map to the same onDetach and onAttach calls as full ones,
        // so the drawable receives matching pairs in either case.
        drawable.onDetach()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drawable.onAttach()
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        drawable.onAttach()
    }
}

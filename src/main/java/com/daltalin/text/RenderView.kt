/*
 * Shows a Spannable in a custom View by handing all layout, drawing, key, touch and scroll work to
 * a RenderingEngine. The engine reads paint, viewport size and scroll position back through the
 * ViewHost adapter and asks the view to invalidate, relayout or scroll through it. Setting text
 * builds a new engine and copies the current line-number, horizontal-scroll and padding settings
 * into it. Editable text also gets a CursorBackend and an input connection. scrollTo clamps every
 * scroll, including those the engine requests, to the engine's maximum.
 */
package com.daltalin.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager

import com.daltalin.text.rendering.RenderingEngine
import com.daltalin.text.rendering.RenderingHost

import unnamed.DensityUtils
import unnamed.Hp
import unnamed.getSelectionStart
import unnamed.updateIndex

class RenderView : View {
    /**
     * Declared before text and engine so it exists when engine's initializer runs. It holds no
     * copies: each ViewHost call reads the view's current state.
     */
    private val host = ViewHost()

    var text: Spannable = Hp("")
        set(value) {
            field = value
            // a new text gets a fresh engine carrying over the current settings
            engine = RenderingEngine(host, value)
            // The engine's focused flag tracks lineNumbersEnabled, as that property's setter also
            // keeps it.
            engine.focused = lineNumbersEnabled
            engine.setUnbounded(scrollHorizontally)
            engine.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // editable text gets a caret, at its start until the user places it
            if (value is Editable) {
                // The -1 check leaves an existing selection alone, so only text without one gets
                // moved to index 0.
                if (value.getSelectionStart() == -1) value.updateIndex(0)
                CursorBackend(value, engine)
            }
        }

    val paint: TextPaint = TextPaint().apply {
        linkColor = Color.BLUE
        isAntiAlias = true
        isSubpixelText = true
    }

    /**
     * Starts on an empty Hp text. The constructors' setTextSize and setPadding calls reach this
     * engine, but lineNumbersEnabled is only copied when text is later assigned.
     */
    internal var engine = RenderingEngine(host, text)

    var scrollHorizontally: Boolean = true
        set(value) {
            field = value
            // The text setter copies this flag into each new engine, so it survives a text change.
            engine.setUnbounded(value)
        }

    var textColor: Int
        get() = paint.color
        set(value) {
            paint.color = value
            // The engine reads color from paint through the host, so only a redraw is needed, not
            // a new layout.
            postInvalidateOnAnimation()
        }

    var textSize: Float
        get() = paint.textSize
        set(value) {
            paint.textSize = value
            // A new size changes glyph measurements, so the engine's root is invalidated for
            // relayout rather than just redrawn.
            engine.invalidateRoot()
        }

    var lineNumbersEnabled = false
        set(value) {
            field = value
            engine.focused = value
        }

    constructor(context: Context) : super(context) {
        // draw through a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Uses the default sp unit, so at a scaled density of 2.0 this gives a paint size of 60
        // px.
        setTextSize(30F)
        textColor = Color.BLACK

        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true

        // The converted value is truncated by toInt before it goes through setPadding, which also
        // passes it to the engine.
        val padding = DensityUtils.dp(context, 20).toInt()
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Repeats the first constructor's setup step for step, so a change to the defaults must be
     * made in both.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // draw through a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        setTextSize(30F)
        textColor = Color.BLACK

        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true

        val padding = DensityUtils.dp(context, 20).toInt()
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Extent reports the view width and range the content width; the vertical pair does the same
     * with the height.
     */
    override fun computeHorizontalScrollExtent(): Int = width

    override fun computeHorizontalScrollOffset(): Int = scrollX

    override fun computeHorizontalScrollRange(): Int = engine.getContentWidth()

    override fun computeScroll() {
        super.computeScroll()
        engine.computeScroll()
    }

    override fun computeVerticalScrollExtent(): Int = height

    override fun computeVerticalScrollOffset(): Int = scrollY

    override fun computeVerticalScrollRange(): Int = engine.getContentHeight()

    override fun onCheckIsTextEditor(): Boolean = text is Editable

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        if (text !is Editable) {
            return null
        }

        // With TYPE_NULL the input method sends plain key events, which the key callbacks below
        // pass to the engine.
        outAttrs.inputType = EditorInfo.TYPE_NULL

        val conn = BaseInputConnection(this, false)

        return conn
    }

    override fun onDraw(canvas: Canvas) {
        engine.draw(canvas)
    }

    /**
     * All four key callbacks go to the same engine method. onKeyMultiple drops repeatCount, which
     * the engine can still read from event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = engine.dispatchKeyEvent(keyCode, event)

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean = engine.dispatchKeyEvent(keyCode, event)

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent): Boolean = engine.dispatchKeyEvent(keyCode, event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = engine.dispatchKeyEvent(keyCode, event)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an UNSPECIFIED mode, for example inside a scroll container, the full display size
        // is used. For AT_MOST or EXACTLY, the spec's size is taken as is.
        setMeasuredDimension(
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                    resources.displayMetrics.widthPixels
                else
                    MeasureSpec.getSize(widthMeasureSpec)
                , if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            resources.displayMetrics.heightPixels
        else
            MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The host reports width and height live, so a new size makes the engine lay out again.
        engine.invalidateRoot()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = engine.onTouchEvent(event)

    /**
     * Clamps each axis to 0..max. With getMaxScrollX() at 500, x = -30 gives 0 and x = 800 gives
     * 500, and a negative maximum also gives 0. View.scrollBy calls scrollTo, so relative scrolls
     * are clamped too.
     */
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(
                Math.max(0, Math.min(x, engine.getMaxScrollX())),
                Math.max(0, Math.min(y, engine.getMaxScrollY()))
        )
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        // Keeps the engine's padding in line with the view's own.
        engine.setPadding(left, top, right, bottom)
    }

    fun setTextSize(newTextSize: Float, unit: Int = TypedValue.COMPLEX_UNIT_SP) {
        // Converts to pixels with the display metrics before storing, so textSize always returns
        // pixels whatever unit was passed.
        textSize = TypedValue.applyDimension(unit, newTextSize, context.resources.displayMetrics)
    }

    private inner class ViewHost : RenderingHost {
        override fun getTextPaint(): TextPaint = paint

        override fun getViewportWidth(): Int = width

        override fun getViewportHeight(): Int = height

        override fun getContext(): Context = this@RenderView.context

        override fun getScrollX(): Int = this@RenderView.scrollX

        override fun getScrollY(): Int = this@RenderView.scrollY

        override fun invalidate() {
            this@RenderView.invalidate()
        }

        override fun requestLayout() {
            this@RenderView.requestLayout()
        }

        override fun postInvalidateOnAnimation() {
            this@RenderView.postInvalidateOnAnimation()
        }

        override fun awakenScrollBars(): Boolean = this@RenderView.awakenScrollBars()

        /**
         * Goes through the view's scrollBy and so ends in the clamping scrollTo above.
         */
        override fun scrollBy(x: Int, y: Int) {
            this@RenderView.scrollBy(x, y)
        }

        /**
         * Calls the overridden scrollTo, so positions the engine asks for are clamped too.
         */
        override fun scrollTo(x: Int, y: Int) {
            this@RenderView.scrollTo(x, y)
        }
    }

    interface OnLineNumberLongClickListener {

    }
}

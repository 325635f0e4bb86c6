// Stand-in for the outside library com.ss.svs (SegmentedVerticalSeekBar), which no registry here serves.
package com.ss.svs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical bar of [max] boxes, filled from the bottom up to [value]. A touch sets the value
 * from its height (top = max) and tells the listener; setting [value] in code does not.
 */
class SegmentedVerticalSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnValuesChangeListener {
        fun onPointsChanged(seekBar: SegmentedVerticalSeekBar, value: Int)
        fun onStartTrackingTouch(seekBar: SegmentedVerticalSeekBar)
        fun onStopTrackingTouch(seekBar: SegmentedVerticalSeekBar)
    }

    private var listener: OnValuesChangeListener? = null
    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(33, 150, 243) }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val gap = 4 * resources.displayMetrics.density

    var max: Int = 10
        set(v) {
            field = v.coerceAtLeast(0)
            value = value
        }

    var value: Int = 0
        set(v) {
            field = v.coerceIn(0, max)
            invalidate()
        }

    fun setOnBoxedPointsChangeListener(listener: OnValuesChangeListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                setValueFromTouch(event.y)
            }
            MotionEvent.ACTION_MOVE -> setValueFromTouch(event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.actionMasked == MotionEvent.ACTION_UP) setValueFromTouch(event.y)
                listener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    private fun setValueFromTouch(y: Float) {
        val trackHeight = height - paddingTop - paddingBottom
        if (trackHeight <= 0) return
        val fromBottom = 1f - ((y - paddingTop) / trackHeight).coerceIn(0f, 1f)
        val newValue = Math.round(fromBottom * max)
        if (newValue != value) {
            value = newValue
            listener?.onPointsChanged(this, value)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (max <= 0) return
        val boxHeight = (height - paddingTop - paddingBottom - gap * (max - 1)) / max
        for (i in 0 until max) {
            val bottom = height - paddingBottom - i * (boxHeight + gap)
            canvas.drawRect(
                paddingLeft.toFloat(), bottom - boxHeight, (width - paddingRight).toFloat(), bottom,
                if (i < value) filledPaint else emptyPaint
            )
        }
    }
}

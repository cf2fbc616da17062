/*
 * Draws two draggable borders across the view's width and shades the area outside them. Positions
 * are kept as fractions from 0 to 1, so they don't depend on the view's size. A touch picks the
 * nearer border. Each move turns both fractions into milliseconds of the duration given to
 * setDuration and passes them to the listener. Lifting the finger, or a cancel, tells the listener
 * that dragging has stopped.
 */
package com.allalia.splice.ui.clip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The clip range over the thumbnails: two borders that the user drags. Each move reports the
 * range in milliseconds of the duration set.
 */
class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnScrollBorderListener {
        fun onScrollBorder(start: Long, end: Long)
        fun onScrollStateChange()
    }

    private var duration = 0L
    private var listener: OnScrollBorderListener? = null
    /**
     * 12 dp converted to pixels; at density 2 this is 24 px.
     */
    private val borderWidth = 12 * resources.displayMetrics.density
    /** Border positions as fractions of the width. */
    private var left = 0f
    private var right = 1f
    private var dragging: Int = NONE
    private val borderPaint = Paint().apply { color = Color.parseColor("#FFFF7043") }
    private val shadePaint = Paint().apply { color = Color.parseColor("#99000000") }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setOnScrollBorderListener(listener: OnScrollBorderListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val l = left * width
        val r = right * width
        canvas.drawRect(0f, 0f, l, height.toFloat(), shadePaint)
        canvas.drawRect(r, 0f, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(l, 0f, l + borderWidth, height.toFloat(), borderPaint)
        canvas.drawRect(r - borderWidth, 0f, r, height.toFloat(), borderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A zero width would mean dividing by zero below.
        if (width == 0) return false
        val x = (event.x / width).coerceIn(0f, 1f)
        when (event.action) {
            // A tie picks LEFT. For example, with left 0.2 and right 0.6, a touch at 0.4 grabs the
            // left border.
            MotionEvent.ACTION_DOWN -> dragging = if (abs(x - left) <= abs(x - right)) LEFT else RIGHT
            MotionEvent.ACTION_MOVE -> {
                // The borders keep at least one border's width apart.
                val gap = 2 * borderWidth / width
                if (dragging == LEFT) left = x.coerceAtMost(right - gap).coerceAtLeast(0f)
                else if (dragging == RIGHT) right = x.coerceAtLeast(left + gap).coerceAtMost(1f)
                invalidate()
                // With left 0.25, right 0.75 and duration 8000, the listener gets 2000 and 6000.
                // If setDuration was never called, both values are 0.
                listener?.onScrollBorder((left * duration).toLong(), (right * duration).toLong())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = NONE
                listener?.onScrollStateChange()
            }
        }
        // Returning true claims the gesture, so the moves and the lift after ACTION_DOWN also come
        // to this view.
        return true
    }

    private companion object {
        const val NONE = 0
        const val LEFT = 1
        const val RIGHT = 2
    }
}

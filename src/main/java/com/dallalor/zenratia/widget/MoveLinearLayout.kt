/*
 * Lets the user drag this layout vertically inside its parent by changing its top margin, clamped
 * between 0 and the parent height minus its own height. A drag starts only after the finger moves
 * past the touch slop from where it went down, and the margin then follows the finger from that
 * point. The layout params must be MarginLayoutParams, or the casts throw.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlin.math.abs

class MoveLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var startY = 0f
    var downY = 0f
    val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    var isMove: Boolean = false
    var startMarginTop = 0
    var maxMarginTop = 0

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val nowY = event.rawY
                if (!isMove && abs(nowY - downY) > touchSlop) {
                    isMove = true
                    // Measuring from the point where the slop was crossed, not from downY, keeps
                    // the view from jumping by the slop distance.
                    startY = nowY
                    // Captured once per drag; a 1000 px parent and a 200 px layout give a limit of
                    // 800.
                    maxMarginTop = (parent as ViewGroup).height - this.height
                    val layoutParams = this.layoutParams as MarginLayoutParams
                    startMarginTop = layoutParams.topMargin
                }

                if (isMove) {
                    val move = nowY - startY
                    val layoutParams = this.layoutParams as MarginLayoutParams
                    // Adding 0.5f rounds the offset: margin 100 and a move of 30.6 give 131.
                    val marginTop = (startMarginTop + move + 0.5f).toInt()
                    val newTop = when {
                        marginTop < 0 -> 0
                        marginTop > maxMarginTop -> maxMarginTop
                        else -> marginTop
                    }
                    layoutParams.topMargin = newTop
                    this.layoutParams = layoutParams
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                isMove = false
            }
            MotionEvent.ACTION_UP -> {
                isMove = false
            }
        }
        // Returning true for every action, including DOWN, keeps the following move and up events
        // coming to this view.
        return true
    }
}

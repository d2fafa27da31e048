/*
 * Lets the user drag this layout up and down by rewriting its top margin, clamped between 0 and 80
 * dp above the parent's bottom. A drag begins only after the finger passes the touch slop, and
 * offsets are measured from that point, so the view does not jump by the slop distance.
 */
package com.dallalor.zenratia.ui.exercise.voice.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dallalor.core.util.UIUtil

class DragLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {
    val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    var downY: Float = 0f
    var startY: Float = 0f
    var maxMarginTop: Int = 0
    var startMarginTop: Int = 0
    var isMove = false

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> downY = event.rawY

            MotionEvent.ACTION_MOVE -> {
                val curY = event.rawY
                if (!isMove && (Math.abs(curY - downY) > touchSlop)) {
                    isMove = true
                    startY = curY
                    // Bounds are taken once per drag; the casts throw unless the parent is a
                    // ViewGroup and the params are MarginLayoutParams.
                    maxMarginTop = (parent as ViewGroup).height - UIUtil.dp2px(context, 80f)
                    startMarginTop = (layoutParams as ViewGroup.MarginLayoutParams).topMargin
                }
                if (isMove) {
                    val d = curY - startY
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // Adding 0.5 before truncating rounds to nearest: start 100 plus 20.6
                        // gives 121.
                        topMargin = (startMarginTop + d + 0.5f).toInt()
                        if (topMargin < 0) topMargin = 0 else if (topMargin > maxMarginTop) topMargin = maxMarginTop
                        layoutParams = this
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> isMove = false
            MotionEvent.ACTION_UP -> isMove = false
        }
        // Consuming every event, the down included, keeps later moves arriving here.
        return true
    }

}

/*
 * Drags vertically by top margin like the linear variant, but maxMarginTop is never computed here
 * and must be assigned by the owner; left at 0 it pins the view at the top. Each move classifies
 * the margin as bottom, middle or top and reports a change of class through the listener given to
 * setDragTypeLis. resetLayout puts the view back at the top.
 */
package com.dallalor.zenratia.ui.exercise.voice.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.dallalor.core.util.LogUtil

class DragRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : RelativeLayout(context, attrs) {
    val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    var downY: Float = 0f
    var startY: Float = 0f
    var maxMarginTop: Int = 0
    var startMarginTop: Int = 0
    var isMove = false

    /**
     * 0: at maxMarginTop, 1: in between, 2: at top
     */
    var viewType:Int =2

    private var lis:((Int)->Unit)?=null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> downY = event.rawY

            MotionEvent.ACTION_MOVE -> {
                val curY = event.rawY
                if (!isMove && (Math.abs(curY - downY) > touchSlop)) {
                    isMove = true
                    startY = curY
                    startMarginTop = (layoutParams as ViewGroup.MarginLayoutParams).topMargin
                }
                if (isMove) {
                    val d = curY - startY
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = (startMarginTop + d + 0.5f).toInt()
                        if (topMargin < 0) topMargin = 0 else if (topMargin > maxMarginTop) topMargin = maxMarginTop
                        // Fires only when the class changes, so dragging from 0 through 50 to 60
                        // reports 1 once; with maxMarginTop 0 this branch wins, so the top reports
                        // 0, not 2.
                        if (topMargin==maxMarginTop){
                            if (viewType !=0) {
                                viewType =0
                                lis?.invoke(viewType)
                            }
                        }else if (topMargin == 0){
                            if (viewType !=2) {
                                viewType =2
                                lis?.invoke(viewType)
                            }
                        }else if (viewType !=1){
                            viewType =1
                            lis?.invoke(viewType)
                        }
                        LogUtil.writeDebug("topMargin:$topMargin,maxMarginTop:$maxMarginTop")
                        // Reassigning layoutParams makes the parent lay the view out again with
                        // the new margin.
                        layoutParams = this
                    }
                }
            }

            MotionEvent.ACTION_CANCEL  -> isMove = false
            MotionEvent.ACTION_UP -> isMove = false
        }
        return true
    }

    fun setDragTypeLis(block:(Int)->Unit){
        lis = block
    }

    /**
     * The margin is changed in place and requestLayout applies it; viewType is not touched here.
     */
    fun resetLayout(){
        (layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin =0
            requestLayout()
        }

    }
}

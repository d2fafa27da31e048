package com.dallalor.zenratia.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.HlsApp

/**
 * Two-part switch (e.g. 练习模式 / 背题模式): the selected part is filled in the main colour.
 */
class SegmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnSegmentViewClickListener {
        fun onSegmentViewClick(page: View?, position: Int)
    }

    private val segments = arrayOf(TextView(context), TextView(context))
    private var listener: OnSegmentViewClickListener? = null
    private var selected = 0

    init {
        orientation = HORIZONTAL
        val pad = (6 * resources.displayMetrics.density).toInt()
        segments.forEachIndexed { index, tv ->
            tv.gravity = Gravity.CENTER
            tv.setPadding(pad * 2, pad, pad * 2, pad)
            tv.setOnClickListener {
                setSelect(index)
                listener?.onSegmentViewClick(it, index)
            }
            addView(tv, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        setSelect(0)
    }

    fun setSegmentText(text: CharSequence?, position: Int) {
        segments.getOrNull(position)?.text = text
    }

    fun setSelect(position: Int) {
        selected = position
        val main = HlsApp.mainColor
        segments.forEachIndexed { index, tv ->
            val on = index == selected
            tv.isSelected = on
            tv.setTextColor(if (on) Color.WHITE else main)
            tv.background = GradientDrawable().apply {
                setColor(if (on) main else Color.WHITE)
                setStroke(2, main)
            }
        }
    }

    fun getSelect(): Int = selected

    fun setOnSegmentViewClickListener(listener: OnSegmentViewClickListener?) {
        this.listener = listener
    }
}

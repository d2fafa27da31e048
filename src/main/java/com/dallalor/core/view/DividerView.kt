/*
 * Draws one dashed line through the middle of the view, either horizontal or vertical. The gap,
 * dash length, thickness, color and orientation are read from XML attributes. The init block reads
 * the attributes first and then builds a single Paint from them, which onDraw reuses. Changing the
 * public fields after construction therefore does not change what is drawn.
 */
package com.dallalor.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dallalor.core.R

class DividerView(context: Context,attrs: AttributeSet?):View(context, attrs) {
    var dashGap = 0
    var dashLength = 0
    var dashThickness = 0
    var color = 0
    var orientation = 0
    lateinit var mPaint:Paint
    val ORIENTATION_HORIZONTAL = 0

    init {
        initView(context,attrs)
    }

    private fun initView(context: Context,attrs: AttributeSet?){
        // 虚线以软件层绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        context.theme.obtainStyledAttributes(attrs, R.styleable.DividerView,0,0).apply {
            try {
                // The fallbacks are raw pixel counts, not dp: without attributes, dashes are 5px
                // long, 5px apart and 3px thick.
                dashGap = getDimensionPixelSize(R.styleable.DividerView_dashGap, 5)
                dashLength = getDimensionPixelSize(R.styleable.DividerView_dashLength, 5)
                dashThickness = getDimensionPixelSize(
                    R.styleable.DividerView_dashThickness,
                    3
                )
                color = getColor(R.styleable.DividerView_divider_line_color, Color.BLACK)
                // Any value other than ORIENTATION_HORIZONTAL (0) falls through to the vertical
                // branch in onDraw.
                orientation = getInt(R.styleable.DividerView_divider_orientation, ORIENTATION_HORIZONTAL)
            } finally {
                recycle()
            }
        }

        //1.初始化画笔
        //画笔的抗锯齿属性
        mPaint = Paint().apply {
            isAntiAlias = true
            //画笔的颜色
            color = this@DividerView.color
            //画笔 STROKE 描边模式
            style = Paint.Style.STROKE
            //画笔的粗细
            strokeWidth = dashThickness.toFloat()
            //设置画笔虚线
            pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), dashGap.toFloat()), 0f)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (orientation == ORIENTATION_HORIZONTAL) {
            // The stroke straddles this line, so for a 10px tall view the line sits at y=5 and a
            // 3px stroke covers roughly 3.5 to 6.5.
            val centerHeight = ( height * 0.5f )
            //绘制虚线
            canvas.drawLine(0f, centerHeight, width.toFloat(), centerHeight, mPaint)
        } else {
            val centerWidth = ( width * 0.5f )
            //绘制虚线
            canvas.drawLine(centerWidth, 0f, centerWidth, height.toFloat(), mPaint)
        }
    }
}

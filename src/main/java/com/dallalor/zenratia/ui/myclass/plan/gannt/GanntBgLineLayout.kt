/*
 * Draws the chart background: vertical grid lines, one column per date label, and a marker
 * labelled 今天 when the current day lies in the chart's range. The owning layout sets vLineCount,
 * startTime, endTime and deltaDay before drawing, and onDraw reads them on every pass.
 */
package com.dallalor.zenratia.ui.myclass.plan.gannt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R

/**
 * 计划进度甘特图——背景垂直线
 */
class GanntBgLineLayout(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    //垂直的线的数量（都是实线）
    var vLineCount = 0
    //绘制垂直背景线的画笔
    var paintLine: Paint = Paint()
    //起止时间
    var startTime = 0L
    var endTime = 0L
    //1个pad的天数
    var deltaDay = 0

    init {
        paintLine.color = HlsApp.instance.resources.getColor(R.color.grayc)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制日期底部垂直线
        var x = (width.toFloat() / vLineCount)
        var y = this.height.toFloat()
        if (1 < vLineCount) {
            for (i in 1 until vLineCount) {
                val startX = i * x + 0     //0表示默认的最左侧坐标是0
                var endX = (startX + (startX + x)) / 2
                canvas.drawLine(endX, 0f, endX, y, paintLine)
            }
        }

        //需要绘制今天如果今天在这些日期之间的话
        val millis = TimeUtil.getFirstSecondInDay(System.currentTimeMillis())
        if(millis<=endTime && startTime<=millis) {
            val paintToday = Paint()
            paintToday.color = -91901
            //垂直线的坐标
            x = (width.toFloat() / vLineCount)
            var tmpX = 0 + x
            // leftX and rightX are the centres of the first and last columns, so the marker runs
            // between them.
            var leftX = tmpX/2
            var rightX = (width-x+width)/2
            // padX is pixels per day, since one column spans deltaDay days. With x 200 and
            // deltaDay 10, a day 4 days after startTime sits at 100 + 20*4 = 180.
            var padX = x/deltaDay
            if(millis == startTime) {
                return
            } else {
                var endX:Float
                if(millis == endTime) {
                    endX = rightX
                }else {
                    val deltaB = (millis-startTime) / (1000 * 60 * 60 * 24)
                    endX = leftX + padX*deltaB
                }
                val rectF = RectF()
                // The marker is a 2 px bar over the full height, with the label centred on it.
                rectF.set(endX-1, 0f, endX+1, y)
                canvas.drawRect(rectF,paintToday)
                paintToday.textAlign = Paint.Align.CENTER
                paintToday.textSize = UIUtil.dp2px(context, 10f).toFloat()
                canvas.drawText("今天", endX, UIUtil.dp2px(context, 13f).toFloat(), paintToday)
            }
        }
    }
}

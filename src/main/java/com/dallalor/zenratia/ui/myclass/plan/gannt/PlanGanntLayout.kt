/*
 * Builds the scrollable plan Gantt chart from a list of rows: a label per row on the Y axis, a
 * date axis from the earliest start to the latest end, a progress bar per row placed by time, and
 * the background grid drawn by GanntBgLineLayout. setData does all of this and must run first,
 * since the other methods use the inflater and views it creates. Positions come from startTime,
 * endTime and deltaTime, all in milliseconds, which setData fixes before the delayed progress bars
 * read them.
 */
package com.dallalor.zenratia.ui.myclass.plan.gannt

import android.content.Context
import android.graphics.Canvas
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanGanttChartBean
import com.dallalor.zenratia.widget.HorizontalProgressBar

/**
 * 学习计划进度看板——核心显示view，通过左右滑动来看进度
 */
class PlanGanntLayout : LinearLayout {

    var mInflater: LayoutInflater? = null
    var ganntData: java.util.ArrayList<PlanGanttChartBean>? = null
    var startDate: String? = null
    var endDate: String? = null
    /**
     * Horizontal padding in pixels, applied to both sides of each date label.
     */
    var labelPadH = 0
    var dateList: java.util.ArrayList<String>? = null//包含所有
    var dateLabels: java.util.ArrayList<String>? = null //日期标签----含有\n得
    var drawDateLabels: java.util.ArrayList<String>? = null //绘制的时候的日期标签
    var startTime: Long = 0
    var endTime: Long = 0
    var deltaTime: Long = 0
    /**
     * Reused for every date label and cleared before each one.
     */
    val sb = StringBuilder()
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    fun setData(ganntData:java.util.ArrayList<PlanGanttChartBean>, time_float:LinearLayout? = null) {
        this.ganntData = ganntData
        val resource = context.resources
        labelPadH = resource.getDimensionPixelSize(R.dimen.gannt_date_pad)
        val unitItemHeight = resource.getDimensionPixelSize(R.dimen.gannt_item_height)
        mInflater = LayoutInflater.from(context)
        mInflater!!.inflate(R.layout.layout_gannt_view, this)

        var layoutP = findViewById<View>(R.id.gannt_root).layoutParams
        // The chart is one item height per row, plus a fixed extra of 50dp.
        layoutP.height = unitItemHeight * ganntData.size + resource.getDimensionPixelSize(R.dimen.d_50dp)

        //创建Y坐标轴（纵坐标轴），获取最早和最晚日期
        ganntData.forEach {
            if(startDate.isNullOrEmpty()) {
                startDate = it.startTime[0]
            }else {
                if(it.startTime[0].compareTo(startDate!!)<0) {
                    startDate = it.startTime[0]
                }
            }
            if(endDate.isNullOrEmpty()) {
                endDate = it.endTime[0]
            }else {
                if(it.endTime[0].compareTo(endDate!!)>0) {
                    endDate = it.endTime[0]
                }
            }
            createProdLabel(it.prodName)
        }

        dateList = java.util.ArrayList()
        dateLabels = java.util.ArrayList()
        startTime = TimeUtil.getTimeFromyMd(startDate)
        endTime = TimeUtil.getTimeFromyMd(endDate)
        deltaTime = (endTime - startTime)
        var deltaDays = deltaTime / (1000 * 60 * 60 * 24)//间隔天数
        var showDatesNumbers: Long = 0
        // The range is inclusive, so deltaDays + 1 days are listed. Each label is the first four
        // characters, a line break, then everything from index 5 on.
        for (i in 0..deltaDays) {
            showDatesNumbers++
            val thatDay = startTime + (1000 * 60 * 60 * 24) * i
            val dateFormatStr = TimeUtil.getyMdForamtStr(thatDay)
            dateList!!.add(dateFormatStr)
            val yearStr = dateFormatStr.substring(0, 4)
            val dayStr = dateFormatStr.substring(5)
            sb.setLength(0)
            sb.append(yearStr)
            sb.append("\n")
            sb.append(dayStr)
            val yearAndDay = sb.toString()
            dateLabels!!.add(yearAndDay)
        }
        LogUtil.writeDebug("日期数据个数：${dateList!!.size}")
        //根据日期数量确定标签之间间隔的天数
        findViewById<LinearLayout>(R.id.ll_time).removeAllViews()

        if (time_float != null) {
            time_float!!.removeAllViews()
        }
        // Below 50 days the gap is the day count divided by 10, rounded up, so 23 days give (23 +
        // 9) / 10 = 3. Longer ranges use the fixed steps below.
        var gapDateNumber = 10
        if (showDatesNumbers < 50) {
            var days = showDatesNumbers
            days +=  10 - 1
            days /= 10
            gapDateNumber = days.toInt()
        } else {
            if (showDatesNumbers < 70) {
                gapDateNumber = 6
            } else if (showDatesNumbers < 80) {
                gapDateNumber = 7
            } else if (showDatesNumbers < 90) {
                gapDateNumber = 8
            } else if (showDatesNumbers < 100) {
                gapDateNumber = 9
            } else if (showDatesNumbers < 200) {
                gapDateNumber = 10
            } else if (showDatesNumbers < 300) {
                gapDateNumber = 20
            } else {
                gapDateNumber = 30
            }
        }
        //补齐日期，保证每组数量一致
        var modNumber = ((showDatesNumbers - 1) %gapDateNumber).toInt()
        if(modNumber!=0) {
            val realNum = gapDateNumber - modNumber
            var sizeTmpNum = dateList!!.size
            val endNum = realNum+sizeTmpNum
            while (sizeTmpNum< endNum) {
                val thatDay = startTime + (1000L * 60 * 60 * 24) * sizeTmpNum
                val dateFormatStr = TimeUtil.getyMdForamtStr(thatDay)
                dateList!!.add(dateFormatStr)
                val yearStr = dateFormatStr.substring(0, 4)
                val dayStr = dateFormatStr.substring(5)
                sb.setLength(0)
                sb.append(yearStr)
                sb.append("\n")
                sb.append(dayStr)
                val yearAndDay = sb.toString()
                dateLabels!!.add(yearAndDay)
                sizeTmpNum++
            }
            endDate = dateList!!.last()
            endTime = TimeUtil.getTimeFromyMd(endDate)
            deltaTime = (endTime - startTime)
        }
        LogUtil.writeDebug("最终日期个数：${dateList!!.size}")
        //创建X坐标轴（横轴坐标轴）
        drawDateLabels = java.util.ArrayList<String>()
        // Every gapDateNumber-th label is kept, starting from the first.
        for (i2 in 0 until dateLabels!!.size step gapDateNumber) {
            //间隔gapDateNumber天取值一个
            drawDateLabels!!.add(dateLabels!![i2])
        }
        for (i in 0 until drawDateLabels!!.size) {
            createDateLabel(drawDateLabels!![i], findViewById(R.id.ll_time))
            // With a floating row, the labels are duplicated there and the in-chart row becomes
            // INVISIBLE, which hides it but keeps its space.
            if (time_float != null) {
                createDateLabel(drawDateLabels!![i], time_float)
                findViewById<LinearLayout>(R.id.ll_time).visibility= View.INVISIBLE
            }
        }
        // Progress bars are built after 500 ms because createProgressLayout sizes them from the
        // container's width, which is 0 before layout. If mHandler is null, no bars are added.
        HlsApp.instance.mHandler?.postDelayed({
            for(j in ganntData) {
                createProgressLayout(j)
            }
        }, 500)

        val bgLineLayout = findViewById<GanntBgLineLayout>(R.id.gannt_bg_line)
        // There is one column per drawn label, and each column covers gapDateNumber days.
        bgLineLayout.vLineCount = drawDateLabels!!.size
        bgLineLayout.startTime = startTime
        bgLineLayout.endTime = endTime
        // This is the label gap, 3 in the example above.
        bgLineLayout.deltaDay = gapDateNumber
    }

    /**
     * 创建X轴时间标签
     */
    fun createDateLabel(label: String, timeContainer: LinearLayout) {
        val itemV = mInflater!!.inflate(R.layout.layout_gannt_date, timeContainer, false) as TextView
        itemV.setPadding(labelPadH, 0, labelPadH, 0)
        itemV.text = label
        timeContainer.addView(itemV)
    }

    /**
     * 创建Y轴制作任务标签
     */
    fun createProdLabel(label: String) {
        val view = mInflater!!.inflate(R.layout.layout_gannt_prod, findViewById(R.id.ll_y_axis_labels), false) as TextView
        val addIcIndex = label.indexOf("\n")
        // The text before the line break is colored with HlsApp.mainColor only when that break
        // comes after the first character; otherwise the label is shown plain.
        if(addIcIndex>0) {
            val spanStr = SpannableString(label)
            spanStr.setSpan(ForegroundColorSpan(HlsApp.mainColor), 0, addIcIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.text = spanStr
        }else {
            view.text = label
        }
        findViewById<LinearLayout>(R.id.ll_y_axis_labels).addView(view)
    }

    /**
     * 创建展示进度layout
     */
    fun createProgressLayout(item: PlanGanttChartBean) {
        val mView = mInflater!!.inflate(R.layout.layout_gannt_progress, findViewById(R.id.ll_progress_container), false) as LinearLayout

        val layoutContainerWidth = findViewById<LinearLayout>(R.id.ll_progress_container).width
        val horizontalProgressBar = mView.findViewById<HorizontalProgressBar>(R.id.hpb_gannt)
        val count1Time = TimeUtil.getTimeFromyMd(item.startTime[0])
        val count2Time = TimeUtil.getTimeFromyMd(item.endTime[0])
        // Bar width and left margin are the row's share of deltaTime scaled to the container
        // width, rounded to the nearest pixel. With a width of 1000 and a 24-day range, a row from
        // day 6 to day 12 gets a width of 250 px and a margin of 250 px.
        val progressWidth = (count2Time-count1Time).toDouble()*layoutContainerWidth/deltaTime
        var layoutParam = (horizontalProgressBar.layoutParams as LinearLayout.LayoutParams)
        layoutParam.width = (progressWidth+0.5).toInt()
        val leftTime = (count1Time-startTime)
        // A row starting on startTime keeps the margin it was inflated with.
        if(leftTime>0) {
            layoutParam.leftMargin = ((layoutContainerWidth.toLong()*leftTime).toDouble()/deltaTime+0.5).toInt()
        }
        // Progress is the ratio of videoNumber to totalVideoNum, computed in double.
        horizontalProgressBar.setProgress(item.videoNumber.toDouble()/item.totalVideoNum)
        findViewById<LinearLayout>(R.id.ll_progress_container).addView(mView)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

}

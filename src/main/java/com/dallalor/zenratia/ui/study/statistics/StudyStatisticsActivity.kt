/*
 * Shows a user's study statistics: it registers an observer on the UserViewModel's statistics
 * LiveData, then calls getStudyStatistics() to request them. Each result is stored in
 * studyStatisticsBean, written into the text views, and drawn by initChart() as a line chart of
 * studyRecord. The order matters, because initChart() reads the stored bean with !!, so it must
 * only run after the observer has set it.
 */
package com.dallalor.zenratia.ui.study.statistics

import android.graphics.Color
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyStatisticsBean
import com.dallalor.zenratia.viewmodel.UserViewModel

class StudyStatisticsActivity: BaseActivity() {


    /**
     * Lazy, so the activity-scoped ViewModel is fetched on first use in initData().
     */
    private val userViewModel by lazy {
        ViewModelProvider(this)[UserViewModel::class.java]
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_study_statistics
    }

    /**
     * Null until the first LiveData emission; initChart() depends on it being set.
     */
    var studyStatisticsBean:StudyStatisticsBean? = null

    override fun initData() {
        super.initData()

        // Every emission replaces the bean, rewrites all six text views and rebuilds the chart.
        userViewModel.getStudyStatisticsLiveData().observe(this){
            studyStatisticsBean = it
            // Only studyTime is a number that needs formatting (two decimals); the other fields
            // are shown as they arrive.
            findViewById<TextView>(R.id.tv_study_time).text = StringUtil.formatTwoDecimal(it.studyTime)
            findViewById<TextView>(R.id.tv_study_day).text = it.studyDay
            findViewById<TextView>(R.id.tv_video_time).text = it.videoTime
            findViewById<TextView>(R.id.tv_paper_time).text = it.paperTime
            findViewById<TextView>(R.id.tv_question_count).text = it.questionCount
            findViewById<TextView>(R.id.tv_correct_rate).text = it.correctRate

            initChart()
        }

        userViewModel.getStudyStatistics()

    }


    private fun initChart() {
        val lineChart = findViewById<LineChart>(R.id.line_chart)

        lineChart.setDrawBorders(false)

        val yValues = ArrayList<Entry>()

        // Each label index becomes the x value of one point, so value must hold at least as many
        // items as lable; for example, labels [A, B] with values [3, 5] give Entry(0,3) and
        // Entry(1,5).
        for (i in 0 until studyStatisticsBean!!.studyRecord.lable.size) {
            yValues.add(Entry(i.toFloat(), studyStatisticsBean!!.studyRecord.value[i].toFloat()))
        }

        // With markers and touch off, the chart is a static picture.
        findViewById<LineChart>(R.id.line_chart).setDrawMarkers(false)
        findViewById<LineChart>(R.id.line_chart).setTouchEnabled(false)
        val set1= LineDataSet(yValues,"")
        set1.color = resources.getColor(R.color.color_yellow)

        //设置数据线宽
        set1.lineWidth = 1.6f

        set1.setDrawCircles(true)//是否显示圆点，默认显示
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER//设置曲线

        set1.valueTextSize = 14f

        set1.valueTextColor = resources.getColor(R.color.gray3)

        //设置小圆点颜色
        set1.setCircleColor(resources.getColor(R.color.color_yellow))
        //设置小圆点半径
        set1.circleRadius = 5f

        //设置小圆点内圆颜色
        set1.setCircleHoleColor(resources.getColor(R.color.white))
        //设置小圆点内圆半径
        set1.circleHoleRadius = 3.5f
        set1.setDrawFilled(true)//是否显示渐变填充颜色

        set1.fillDrawable = resources.getDrawable(R.drawable.statistics_chart_fill_bg)

        val lineData = LineData(set1)//设置数据
        lineData.setDrawValues(true)//设置是否显示坐标线上的值

        // Point labels are formatted to two decimals with half-even rounding.
        lineData.setValueFormatter(object : ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                return StringUtil.formatDot(value.toDouble(),2, java.math.RoundingMode.HALF_EVEN)
            }
        })


        val xAxis = findViewById<LineChart>(R.id.line_chart).xAxis

        xAxis.position = XAxis.XAxisPosition.BOTTOM

        xAxis.axisLineColor = Color.TRANSPARENT//X轴轴线颜色

        //以下为设置X轴方向上的网络线
        xAxis.setDrawGridLines(false)

        //设置X轴上文字的格式
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Maps an x position back to its label by index, e.g. 1.0 gives lable[1];
                // positions outside the list get an empty label.
                return studyStatisticsBean!!.studyRecord.lable.getOrElse(value.toInt()) { "" }
            }
        }

        xAxis.textColor = resources.getColor(R.color.gray9)

        xAxis.textSize = 11f

        val leftAxis = findViewById<LineChart>(R.id.line_chart).axisLeft//获取y轴左边线
        // Both y axes are hidden, so the values drawn on the points are the only scale shown.
        leftAxis.isEnabled=false//是否显示y轴的所有信息
        leftAxis.setDrawGridLines(false)

        val rightAxis = findViewById<LineChart>(R.id.line_chart).axisRight//获取y轴右边线
        rightAxis.isEnabled = false//不显示右坐标轴

        rightAxis.setDrawGridLines(false)

        val legend = findViewById<LineChart>(R.id.line_chart).legend//获取图例
        legend.isEnabled = false//是否显示图例
        val description = Description()
        description.isEnabled = false

        findViewById<LineChart>(R.id.line_chart).description = description//在右下角设置图表的描述

        // Assigning the data does not redraw by itself; invalidate() forces the chart to repaint.
        findViewById<LineChart>(R.id.line_chart).data = lineData
        findViewById<LineChart>(R.id.line_chart).invalidate()//当数据更改时，调用此方法刷新图表

    }

}

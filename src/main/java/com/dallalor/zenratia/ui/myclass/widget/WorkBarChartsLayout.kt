/*
 * Shows one study statistic as a headline value, three ranking texts and a bar chart. setData
 * stores the bean and type in mData and mType, formats the headline, then calls fillDataBarChart,
 * which calls initBarChart; both read that stored state, so setData must run first. The type,
 * "duration", "number" or "rate", selects the headline suffix, bar scaling, bar value labels and
 * left axis format.
 */
package com.dallalor.zenratia.ui.myclass.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBarChartDataBean
import com.dallalor.zenratia.bean.StudyRecordBean
import com.dallalor.zenratia.util.AppUtil

class WorkBarChartsLayout@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Set by setData and read with !! by fillDataBarChart, so it is non-null once the chart is
     * filled.
     */
    var mData: StudyBarChartDataBean? = null
    /**
     * Read by initBarChart to pick the left axis format; a type other than the three known ones
     * leaves the axis formatter and granularity as they were.
     */
    var mType: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_work_bar_chart_data, this)
        orientation = VERTICAL
    }

    fun setData(bean: StudyBarChartDataBean, type: String) {
        mData = bean
        mType = type
        // Stays "--" when the type is unknown, or when a null or unparsable userValue throws
        // inside the try, because the catch swallows the exception.
        var myDataStr = "--"
        try {
            when (type) {
                "duration" -> {
                    // userValue is a numeric string here; toInt parses it,
                    // AppUtil.secondsToMinutes formats it and the minutes unit is appended.
                    myDataStr = AppUtil.secondsToMinutes(bean.userValue!!.toInt()) + "分钟"
                }
                "number" -> {
                    myDataStr = bean.userValue!!
                }
                "rate" -> {
                    myDataStr = bean.userValue!! + "%"
                }

            }
        } catch (e: Exception) {
        }

        findViewById<TextView>(R.id.tv_my_data).text = myDataStr
        findViewById<TextView>(R.id.tv_class_rank).text = bean.classRanking
        findViewById<TextView>(R.id.tv_area_rank).text = bean.districtRanking
        findViewById<TextView>(R.id.tv_all_rank).text = bean.Ranking
        fillDataBarChart(type)
    }

    /**
     * 填充柱状图数据
     */
    private fun fillDataBarChart(type: String) {
        // The loops below index value by label position, so chartData needs at least as many
        // entries as chartHeadData; either list being null throws.
        val studyRecordBean = StudyRecordBean()
        studyRecordBean.lable = arrayListOf()
        studyRecordBean.value = arrayListOf()
        studyRecordBean.lable.addAll(mData!!.chartHeadData!!)
        studyRecordBean.value.addAll(mData!!.chartData!!)
        initBarChart(findViewById(R.id.bar_chart), studyRecordBean.lable)
        val values = ArrayList<BarEntry>()
        if (type == "duration") {
            // 时长以分钟显示
            for (i in 0..studyRecordBean.lable.size - 1) {
                // Bar height is the value divided by 60, e.g. 90 becomes 1.5 on the chart.
                val value = BarEntry(i.toFloat(), studyRecordBean.value[i] / 60f)
                values.add(value)
            }
        } else {
            for (i in 0..studyRecordBean.lable.size - 1) {
                val value = BarEntry(i.toFloat(), studyRecordBean.value[i].toFloat())
                values.add(value)
            }
        }
        val color = HlsApp.mainColor
        val set1 = BarDataSet(values, "")
        // Bars take these four colors in turn by entry index, the first being the app's main
        // color, repeating from the fifth bar on.
        set1.setColors(*intArrayOf(color, 0xFFFFDD00.toInt(), 0xFFFE9900.toInt(), 0xFFFE4443.toInt()))
        when (type) {
            "rate" -> {
                set1.setValueFormatter(object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return StringUtil.formatDot(value.toDouble(), 2) + "%"
                    }
                })
            }
            "number" -> {
                set1.setValueFormatter(object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Rounds half up for non-negative values, e.g. 2.5 + 0.5 = 3.0 gives "3"
                        // and 2.4 gives "2"; the 0.5 literal makes the sum a Double before toInt.
                        return (value + 0.5).toInt().toString() + ""
                    }
                })
            }
            else -> {
                set1.setValueFormatter(object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // 数值过小时增加小数位
                        var dotToStr = StringUtil.formatDot(value.toDouble(), 1)
                        if ("0" == dotToStr) {
                            dotToStr = StringUtil.formatDot(value.toDouble(), 2)
                                    if ("0.0" == dotToStr) {
                                        dotToStr = StringUtil.formatDot(value.toDouble(), 3)
                                }
                        }
                        return dotToStr
                    }
                })
            }
        }
        val barData = BarData(set1)
        barData.setDrawValues(true)
        barData.setValueTextSize(13f)
        // X positions are one unit apart, so each bar fills half the gap to its neighbours.
        barData.setBarWidth(0.5f)
        findViewById<BarChart>(R.id.bar_chart).data = barData
        // Redraws so new data replaces what an earlier setData drew.
        findViewById<BarChart>(R.id.bar_chart).invalidate()
    }

    private fun initBarChart(barChart: BarChart, labels: List<String>) {
        barChart.setDrawValueAboveBar(true)
        barChart.setTouchEnabled(false)
        barChart.isPinchZoom = true
        barChart.setDrawGridBackground(false)
        barChart.setDrawBarShadow(false)
        barChart.isHighlightFullBarEnabled = false
        barChart.setDrawBorders(false)
        val xAxis = barChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        xAxis.gridColor = resources.getColor(R.color.gray3)
        xAxis.axisLineColor = resources.getColor(R.color.gray3)
        // One label per bar; the false flag means the count is not forced to exactly that number.
        xAxis.setLabelCount(labels.size, false)
        xAxis.setTextColor(resources.getColor(R.color.gray3))
        xAxis.setTextSize(11f)
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                // Maps an x position back to its label; positions past the last label print empty.
                return if (index < labels.size) {
                    labels[index % labels.size]
                } else {
                    ""
                }
            }
        })
        val axisLeft = barChart.axisLeft
        val axisRight = barChart.axisRight
        // Both axes start at zero so bars grow from the baseline; the right axis is then hidden.
        axisLeft.axisMinimum = 0f
        axisRight.axisMinimum = 0f
        axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        axisLeft.setTextColor(resources.getColor(R.color.gray3))
        axisLeft.gridColor = resources.getColor(R.color.gray3)
        axisLeft.zeroLineColor = resources.getColor(R.color.gray3)
        axisLeft.setDrawAxisLine(true)
        axisLeft.setDrawGridLines(false)
        axisLeft.isEnabled = true
        axisRight.isEnabled = false
        axisRight.setDrawAxisLine(false)
        barChart.legend.isEnabled = false
        if (mType != null) {
            // Each branch resets granularity or formatter, so a view rebound with another type
            // does not keep settings from an earlier call, e.g. null clears a rate formatter.
            when (mType) {
                "duration" -> {
                    axisLeft.isGranularityEnabled = false
                    axisLeft.valueFormatter = null
                }
                "number" -> {
                    axisLeft.valueFormatter = null
                    axisLeft.granularity = 1f
                }
                "rate" -> {
                    axisLeft.isGranularityEnabled = false
                    axisLeft.valueFormatter = object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            return StringUtil.formatDot(value.toDouble(), 2) + "%"
                        }
                    }
                }
            }
        }
        barChart.description.isEnabled = false
    }
}

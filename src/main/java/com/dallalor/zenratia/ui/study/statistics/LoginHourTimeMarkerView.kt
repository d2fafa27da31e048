/*
 * Builds tooltip text for a bar chart of counts per hour: the tapped bar's position within its
 * highlighted data set picks an hour label from lables, and the bar's y value is shown as a count.
 */
package com.dallalor.zenratia.ui.study.statistics

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R

@SuppressLint("ViewConstructor")
class LoginHourTimeMarkerView(var mContext: Context, var lables: List<String>) :
    MarkerView(mContext, R.layout.marker_common) {

    var tvContent: TextView = findViewById(R.id.tv_chart_marker)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val barChart = chartView as BarChart
        val data = barChart.barData
        val dataSet = data.getDataSetByIndex(highlight!!.dataSetIndex) as BarDataSet
        val index: Int = dataSet.getEntryIndex(e)
        val sb = StringBuilder()
        // With a label of 9 the first line reads 时段：9时, followed by the count on a second line
        // with the 次 unit.
        sb.append("时段：").append(lables[index]).append("时").append("\n数量：")
        sb.append(StringUtil.formatDot(e!!.y.toDouble(), 2)).append("次")
        tvContent.setText(sb)
        super.refreshContent(e, highlight)
    }
}

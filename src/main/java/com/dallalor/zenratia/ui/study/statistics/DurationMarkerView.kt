/*
 * Turns a tapped point on a multi-series line chart into tooltip text: the entry's position in its
 * own data set picks a label from lables, and that position is read from every data set so one
 * marker lists each series' value in minutes.
 */
package com.dallalor.zenratia.ui.study.statistics

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R

@SuppressLint("ViewConstructor")
class DurationMarkerView(var mContext: Context, var lables: List<String>) :
    MarkerView(mContext, R.layout.marker_common) {

    var tvContent: TextView = findViewById(R.id.tv_chart_marker)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val lineChart = chartView as LineChart
        val data = lineChart.lineData
        val dataSet = data.getDataSetByIndex(highlight!!.dataSetIndex) as LineDataSet
        val index: Int = dataSet.getEntryIndex(e)
        val sb = StringBuilder()
        sb.append("日期：").append(lables[index]).append("\n")
        for (set in data.dataSets) {
            // Reading by position assumes every data set is aligned, holding an entry at each
            // index the highlighted set has.
            val entry: Entry = set.getEntryForIndex(index)
            val y: Float = entry.y
            sb.append(set.label).append("：").append(StringUtil.formatDot(y.toDouble(),2)).append("分钟").append("\n")
        }
        // Removes the newline appended after the last series.
        sb.deleteCharAt(sb.length-1)
        tvContent.setText(sb)
        super.refreshContent(e, highlight)
    }
}

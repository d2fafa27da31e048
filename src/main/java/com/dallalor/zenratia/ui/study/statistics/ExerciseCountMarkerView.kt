/*
 * Builds tooltip text for a line chart of exercise counts: the tapped entry's position picks its
 * label from lables, and the entry's own y value is shown as a count with the 道 unit.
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
class ExerciseCountMarkerView(var mContext: Context, var lables: List<String>) :
    MarkerView(mContext, R.layout.marker_common) {

    var tvContent: TextView = findViewById(R.id.tv_chart_marker)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val lineChart = chartView as LineChart
        // Data set 0 is used whatever highlight.dataSetIndex says, so the position lookup only
        // matches the tapped entry when that entry belongs to the first series.
        val dataSet = lineChart.lineData.getDataSetByIndex(0) as LineDataSet
        val index: Int = dataSet.getEntryIndex(e)
        val sb = StringBuilder()
        sb.append("日期：").append(lables[index]).append("\n数量：")
        sb.append(StringUtil.formatDot(e!!.y.toDouble(),2)).append("道")
        tvContent.setText(sb)
        super.refreshContent(e, highlight)
    }
}

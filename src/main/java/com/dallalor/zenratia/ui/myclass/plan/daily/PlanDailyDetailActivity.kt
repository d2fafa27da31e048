/*
 * Shows one day's study-plan summary. It reads a date and a plan id from the launching intent and
 * asks ClassWorkViewModel for that day's per-product items and totals. The results are drawn as
 * video and work status rows, a two-series horizontal bar chart and a comment list. Control runs
 * initData, then refreshData, which issues the requests, and the bindEvent observers then fill the
 * views as LiveData arrives. The comments request is sent only from the item observer, so comments
 * always follow an item list. The fields items, comments and sb are shared across these callbacks.
 */
package com.dallalor.zenratia.ui.myclass.plan.daily

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DailyCommentItemBean
import com.dallalor.zenratia.bean.PlanDailyItemBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel

class PlanDailyDetailActivity : BaseActivity() {
    /**
     * Created lazily on first use, and that single instance serves both the requests in
     * refreshData and the observers in bindEvent.
     */
    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }
    /**
     * Taken from the "arg" extra. refreshData and the comments request dereference it with !!, so
     * the intent must carry it.
     */
    var date: String? = null
    var planID: String? = null
    private lateinit var loadPageHolder: LoadPageHolder
    var items: ArrayList<PlanDailyItemBean>? = null
    var comments: ArrayList<DailyCommentItemBean>? = null
    /**
     * One buffer builds the title in initData and is later cleared and reused for the exercise
     * duration text.
     */
    val sb = StringBuilder()
    override fun getLayoutResId(): Int = R.layout.activity_plan_daily_detail

    override fun initData() {
        super.initData()
        date = intent.getStringExtra("arg")
        planID = intent.getStringExtra("arg1")
        sb.append(date)
        sb.append("学习情况一览")
        findViewById<TextView>(R.id.tv_date).text = sb.toString()
        // Switches the container between loading, error and success states as requests start and
        // results or errors come back.
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Only errors tagged "getStudyPlanDailyItem" switch the page to the error state. Errors
        // with any other type leave the current state unchanged.
        classWorkViewModel.errorLiveData.observe(this) {
            if ("getStudyPlanDailyItem" == it.type) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
        }
        // Each new list replaces the old one, rebuilds the rows and chart, and then requests the
        // comments.
        classWorkViewModel.planDailyItemLiveData.observe(this) {
            items = it
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            fillData()
            classWorkViewModel.getPlanDailyComments(date!!, planID)
        }
        classWorkViewModel.planDailyInfoLiveData.observe(this) {
            // Cleared here because sb still holds the title text from initData.
            sb.setLength(0)
            sb.append(AppUtil.secondsToMinutes(it.comExerciseDuration))
            findViewById<TextView>(R.id.tv_exercise_duration).text = sb.toString()
            findViewById<TextView>(R.id.tv_paper_number).text = it.planWorkNumber
            findViewById<TextView>(R.id.tv_video_number).text = it.planVideoNumber
        }
        classWorkViewModel.dailyCommentBeanLiveData.observe(this) {
            // With neither teacher nor headmaster comments, it returns before touching any view,
            // so the comment list keeps its earlier visibility and contents.
            if (it == null || (it.headmaster.isNullOrEmpty() && it.teacher.isNullOrEmpty())) {
                return@observe
            }
            // Teacher comments are added first, then headmaster comments. A null or empty list
            // adds nothing.
            comments = ArrayList()
            it.teacher?.let { list ->
                if (list.isNotEmpty()) {
                    comments?.addAll(list)
                }
            }
            it.headmaster?.let { list ->
                if (list.isNotEmpty()) {
                    comments?.addAll(list)
                }
            }
            fillComment()
        }
    }


    /**
     * Sets the page to loading and fires the item and info requests. Their results arrive through
     * the observers registered in bindEvent.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        classWorkViewModel.getStudyPlanDailyItem(date!!, planID)
        classWorkViewModel.getStudyPlanDailyInfo(date!!, planID)
    }

    fun fillData() {
        // One LayoutParams instance is shared by every added row and gives each row a top margin
        // equal to the divider dimension.
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.topMargin = resources.getDimensionPixelSize(R.dimen.divider)
        // Cleared first so a repeated fill replaces the rows instead of appending duplicates.
        findViewById<LinearLayout>(R.id.ll_video_status_container).removeAllViews()
        findViewById<LinearLayout>(R.id.ll_work_status_container).removeAllViews()
        // Each item produces one video row and one work row, in list order.
        items?.forEach {
            findViewById<LinearLayout>(R.id.ll_video_status_container).addView(ProdVideoStatusLayout(mThis).also { v -> v.setData(it) }, lp)
            findViewById<LinearLayout>(R.id.ll_work_status_container).addView(ProdWorkStatusLayout(mThis).also { v -> v.setData(it) }, lp)
        }
        fillDataBarChart()
    }

    fun fillComment() {
        findViewById<RecyclerView>(R.id.rv_comment).visibility = View.VISIBLE
        findViewById<View>(R.id.divider_rv_comment).visibility = View.VISIBLE
        // Relies on comments being non-null. The comments observer assigns it just before calling
        // this method.
        val adapter = DailyCommentAdapter().apply { data = this@PlanDailyDetailActivity.comments!! }
        findViewById<RecyclerView>(R.id.rv_comment).adapter = adapter
        val divider = resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis).color(resources.getColor(R.color.background_gray)).thickness(divider).create()
        // The decoration is added only on the first call, so repeated fills do not stack dividers.
        if (findViewById<RecyclerView>(R.id.rv_comment).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_comment).addItemDecoration(itemDecoration)
        }
    }

    private fun fillDataBarChart() {
        // Works on a reversed copy, so the order of items itself stays unchanged for the status
        // rows.
        items ?: return
        val data = ArrayList<PlanDailyItemBean>()
        data.addAll(items!!)
        data.reverse()

        // Height grows with the number of rows. For example, 5 items give 5 × 50dp in pixels,
        // while 3 or fewer use a fixed 150dp.
        if (data.size > 3) {
            findViewById<HorizontalBarChart>(R.id.barChart).layoutParams.height = data.size * UIUtil.dp2px(mThis, 50f)
        } else {
            findViewById<HorizontalBarChart>(R.id.barChart).layoutParams.height = UIUtil.dp2px(mThis, 150f)
        }
        var count = 0
        val labels = ArrayList<String>()
        val targets = ArrayList<BarEntry>()

        // Builds the target series with one entry per item at x = index and value videoNumber.
        // Labels are collected in the same order, so label i names group i.
        data.forEachIndexed { index, it ->
            labels.add(it.prodName)
            targets.add(BarEntry(index.toFloat(), it.videoNumber.toFloat()))
        }
        initBarChart(labels)

        val colors = HlsApp.mainColor

        val set = BarDataSet(targets, "本日目标").apply {
            color = colors
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Rounds to the nearest whole number for display; for example, 2.6 + 0.5 = 3.1
                    // is shown as "3".
                    return (value + 0.5).toInt().toString()
                }
            }
        }
        val dataSet = BarData(set)

        val reals = ArrayList<BarEntry>()
        // Builds the actual-completion series from planVideoNumber. Its x values start at 1, but
        // groupBars below repositions every entry, so x here only fixes the order.
        data.forEach {
            count += 1
            reals.add(BarEntry(count.toFloat(), it.planVideoNumber.toFloat()))
        }

        val set2 = BarDataSet(reals, "实际完成").apply {
            color = 0xFFFFDD00.toInt()
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return (value + 0.5).toInt().toString()
                }
            }
        }
        dataSet.addDataSet(set2)

        dataSet.apply {
            setDrawValues(true)
            setValueTextSize(13f)
            barWidth = 0.3f
            // Groups start at x = 0, and each spans 2 × (0.3 + 0) + 0.4 = 1.0. That matches the
            // x-axis granularity of 1, so each label falls under its pair of bars.
            this.groupBars(0f, 0.4f, 0f)
        }

        findViewById<HorizontalBarChart>(R.id.barChart).data = dataSet
        findViewById<HorizontalBarChart>(R.id.barChart).invalidate()

    }

    /**
     * Configures the axes, legend and interaction of the bar chart. The labels must follow the
     * same order as the bar groups.
     */
    fun initBarChart(labels: List<String>) {
        findViewById<HorizontalBarChart>(R.id.barChart).apply {
            setDrawValueAboveBar(true)
            setTouchEnabled(false)
            setPinchZoom(true)
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            isHighlightFullBarEnabled = false
            setDrawBorders(false)
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                setDrawAxisLine(true)
                gridColor = resources.getColor(R.color.gray3)
                axisLineColor = resources.getColor(R.color.gray3)
                setLabelCount(labels.size, false)
                textColor = resources.getColor(R.color.gray3)
                textSize = 11f
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        LogUtil.writeDebug("xxx getFormattedValue: $value,labels.size:${labels.size}")
                        // The small negative tolerance still maps values just below 0 to label 0.
                        // For example, 1.5 truncates to index 1 and gives labels[1], and any index
                        // past the last label gives an empty string.
                        if (value >= -0.00000001) {
                            val index = value.toInt()
                            if (index < labels.size) return labels[index % labels.size]
                        }
                        return ""
                    }
                }
                axisMinimum = 0f
                LogUtil.writeDebug("标签个数:${labels.size}")
                labelCount = labels.size
                granularity = 1f
                // Centering moves each label to the middle of its group's unit interval, beside
                // both bars of the pair.
                setCenterAxisLabels(true)
            }
            val axisLeft = axisLeft
            val axisRight = axisRight
            // The left axis is hidden but kept at a minimum of 0 so bars start from zero. The
            // right axis shows whole-number values from 0.
            axisLeft.isEnabled = false
            axisLeft.setDrawAxisLine(false)
            axisLeft.axisMinimum = 0f
            axisRight.run {
                granularity = 1f
                axisMinimum = 0f
                position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
                textColor = resources.getColor(R.color.gray3)
                gridColor = resources.getColor(R.color.gray3)
                zeroLineColor = resources.getColor(R.color.gray3)
                setDrawAxisLine(true)
                setDrawGridLines(false)
                isEnabled = true
            }
            val legend = legend
            legend.isEnabled = true
            legend.form = Legend.LegendForm.LINE
            legend.apply {
                textSize = 11f
                verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
                horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
                orientation = Legend.LegendOrientation.HORIZONTAL
                setDrawInside(false)
            }
            extraBottomOffset = 10f
            description.isEnabled = false
        }
    }


}

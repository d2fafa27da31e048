/*
 * Shows a learner's study statistics: summary figures, two daily line charts with 7-day, 30-day or
 * custom ranges, three tab-switched bar-chart layouts and a login-hour bar chart. refreshData and
 * the tab handlers send requests through ClassWorkViewModel. Results come back through the
 * LiveData observers registered in liveDataObserver, and each observer stores its bean in a field
 * before redrawing the matching view. The chosen range for each line chart is held in the selected
 * flags of its three tab TextViews, plus range1 or range2 for a custom range, and the request
 * builders read those flags. So the flags and ranges must be set before a request is built. One
 * shared StringBuilder, sb, builds every display string and is reset before each use.
 */
package com.dallalor.zenratia.ui.myclass.statistics

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.haibin.calendarview.Calendar
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TabTextView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DailyStudyDurationBean
import com.dallalor.zenratia.bean.LoginHourNumberBean
import com.dallalor.zenratia.bean.StudyBarChartDataBean
import com.dallalor.zenratia.bean.StudyRecordBean
import com.dallalor.zenratia.bean.WorkUserStaticsBean
import com.dallalor.zenratia.ui.myclass.widget.WorkBarChartsLayout
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import com.dallalor.zenratia.widget.calendar.DateRangeSelectDialog
import java.math.RoundingMode

class StudyDataActivity : BaseActivity(), View.OnClickListener{
    /**
     * Activity-scoped ViewModel created on first use; every request and every LiveData observed
     * below goes through this one instance.
     */
    private val classWorkViewModel by lazy { ViewModelProvider(this).get(ClassWorkViewModel::class.java) }
    /**
     * Latest summary bean. Besides feeding fillBaseData, its being non-null tells the error
     * observer that a summary is already on screen.
     */
    var staticsBaseBean: WorkUserStaticsBean? = null
    /**
     * Source for the duration line chart; initDurationLineChart reads it with !!, so that chart is
     * only built after the observer has assigned it.
     */
    var dailyStudyDurationBean: DailyStudyDurationBean? = null
    /**
     * Source for the exercise-count line chart; initExNumberLineChart reads it with !! for the
     * same reason.
     */
    var dailyExNumberBean: DailyStudyDurationBean? = null
    /**
     * Custom range for the duration chart, filled by the date dialog. Only its first and last
     * elements are used, as start and end. It must be set before the custom branch of
     * getDailyDurationRecord runs.
     */
    var range1: List<Calendar>? = null
    /**
     * Custom range for the exercise-count chart; used by getDailyExNumberRecord in the same way as
     * range1.
     */
    var range2: List<Calendar>? = null
    /**
     * Per-hour login counts drawn by fillLoginDataBarChart; while it is null that chart gets an
     * empty data set.
     */
    var loginTimeArr: ArrayList<LoginHourNumberBean>? = null
    var exerciseDurationBar: StudyBarChartDataBean? = null
    var videoDurationBar: StudyBarChartDataBean? = null
    @ColorInt
    var barColor1 = 0
    @ColorInt
    var barColor2 = 0
    @ColorInt
    var barColor3 = 0
    @ColorInt
    var barColor4 = 0

    /**
     * Set in initData; refreshData and the observers call it, so initData must have run before any
     * request is sent or any result arrives.
     */
    private lateinit var loadPageHolder: LoadPageHolder

    override fun getLayoutResId(): Int {
        return R.layout.activity_study_data
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(findViewById(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(false)

        barColor1 = HlsApp.getMainColor()
        barColor2 = 0xffffdd00.toInt()
        barColor3 = 0xfffe9900.toInt()
        barColor4 = 0xfffe4443.toInt()
        // Preselecting both 7-day tabs makes the first refreshData take the 7-day branch in each
        // getDaily method. Without this, both would fall to the custom branch and dereference
        // range1 and range2 while they are still null.
        findViewById<TextView>(R.id.tv1_near_7day).isSelected = true
        findViewById<TextView>(R.id.tv2_near_7day).isSelected = true
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Every tab routes through onClick below, which tells them apart by view id.
        findViewById<TextView>(R.id.tv1_near_7day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv1_near_30day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv1_near_self).setOnClickListener(this)
        findViewById<TextView>(R.id.tv2_near_7day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv2_near_30day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv2_near_self).setOnClickListener(this)
        findViewById<TabTextView>(R.id.ttv_bar_total_video_duration).setOnClickListener(this)
        findViewById<TabTextView>(R.id.ttv_bar_avg_video_duration).setOnClickListener(this)
        findViewById<TabTextView>(R.id.ttv_bar_total_exercise_duration).setOnClickListener(this)
        findViewById<TabTextView>(R.id.ttv_bar_avg_exercise_duration).setOnClickListener(this)
        findViewById<TabTextView>(R.id.ttv_bar_total_exercise_number).setOnClickListener(this)
        findViewById<TabTextView>(R.id.ttv_bar_avg_exercise_number).setOnClickListener(this)
        findViewById<TabTextView>(R.id.ttv_bar_objective_ex_right_rate).setOnClickListener(this)
        // Observers are registered here, so results are only delivered to the views once bindEvent
        // has run.
        liveDataObserver()
    }
    
    fun liveDataObserver() {
        // The error page is shown only when the summary request fails and no summary has been
        // shown yet. Failures of other requests, or a failed refresh after a summary loaded, leave
        // the current content in place.
        classWorkViewModel.errorLiveData.observe(this){
            if("getUserWorkStatics" == it.type && staticsBaseBean == null){
                showEmptyOrError(loadPageHolder)
            }
        }
        // Any of these three first results switches the holder out of LOADING, so the page appears
        // as soon as one of them arrives.
        classWorkViewModel.userStaticsLiveData.observe(this){
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            staticsBaseBean = it
            fillBaseData()
        }
        classWorkViewModel.dailyStudyDurationLiveData.observe(this){
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            dailyStudyDurationBean = it
            initDurationLineChart()
        }
        classWorkViewModel.dailyExerciseNumberLiveData.observe(this){
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            dailyExNumberBean = it
            initExNumberLineChart()
        }
        //视频时长
        classWorkViewModel.watchVideoDurationLiveData.observe(this){
            // The bean is kept in a field as well as drawn into work_bar_1 in duration mode.
            videoDurationBar = it
            findViewById<WorkBarChartsLayout>(R.id.work_bar_1).setData(it, "duration")
        }
        //做题时长
        classWorkViewModel.exerciseDurationLiveData.observe(this){
            exerciseDurationBar = it
            findViewById<WorkBarChartsLayout>(R.id.work_bar_2).setData(it, "duration")
        }
        //做题量
        classWorkViewModel.exerciseNumChartLiveData.observe(this){
            // Count results and the rate results below draw into the same layout, work_bar_3, with
            // a different mode string. The three tabs that share that layout redraw one view.
            findViewById<WorkBarChartsLayout>(R.id.work_bar_3).setData(it, "number")
        }
        //正确率
        classWorkViewModel.exerciseRightRateLiveData.observe(this){
            findViewById<WorkBarChartsLayout>(R.id.work_bar_3).setData(it, "rate")
        }
        //登录时间
        classWorkViewModel.loginTimeLiveData.observe(this){
            // The list is stored first because fillLoginDataBarChart reads the field, not the
            // callback argument.
            loginTimeArr = it
            fillLoginDataBarChart()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The 7-day and 30-day tabs only act when they are not already selected, so tapping
            // the active tab sends no request. Selecting one clears the other two flags, which
            // getDailyDurationRecord then reads to choose the range.
            R.id.tv1_near_7day -> if (!findViewById<TextView>(R.id.tv1_near_7day).isSelected) {
                findViewById<TextView>(R.id.tv1_near_7day).isSelected = true
                findViewById<TextView>(R.id.tv1_near_30day).isSelected = false
                findViewById<TextView>(R.id.tv1_near_self).isSelected = false
                getDailyDurationRecord()
            }
            R.id.tv1_near_30day -> if (!findViewById<TextView>(R.id.tv1_near_30day).isSelected) {
                findViewById<TextView>(R.id.tv1_near_30day).isSelected = true
                findViewById<TextView>(R.id.tv1_near_7day).isSelected = false
                findViewById<TextView>(R.id.tv1_near_self).isSelected = false
                getDailyDurationRecord()
            }
            // The custom tab always opens the dialog. Its selection flags change only inside the
            // dialog callback, not here.
            R.id.tv1_near_self ->showDateRangeSelectDialog(1)
            // Same pattern for the exercise-count chart; it drives getDailyExNumberRecord and the
            // tv2 flags.
            R.id.tv2_near_7day -> if (!findViewById<TextView>(R.id.tv2_near_7day).isSelected) {
                findViewById<TextView>(R.id.tv2_near_7day).isSelected = true
                findViewById<TextView>(R.id.tv2_near_30day).isSelected = false
                findViewById<TextView>(R.id.tv2_near_self).isSelected = false
                getDailyExNumberRecord()
            }
            R.id.tv2_near_30day -> if (!findViewById<TextView>(R.id.tv2_near_30day).isSelected) {
                findViewById<TextView>(R.id.tv2_near_30day).isSelected = true
                findViewById<TextView>(R.id.tv2_near_7day).isSelected = false
                findViewById<TextView>(R.id.tv2_near_self).isSelected = false
                getDailyExNumberRecord()
            }
            R.id.tv2_near_self -> showDateRangeSelectDialog(2)
            // Each bar tab checks itself, unchecks its sibling or siblings, then requests by key
            // string. The key picks the statistic, and the result comes back through one of the
            // bar-chart observers.
            R.id.ttv_bar_total_exercise_duration -> {
                findViewById<TabTextView>(R.id.ttv_bar_total_exercise_duration).setChecked(true)
                findViewById<TabTextView>(R.id.ttv_bar_avg_exercise_duration).setChecked(false)
                classWorkViewModel.getUserStudyInfo("exerciseDuration")
            }
            R.id.ttv_bar_avg_exercise_duration -> {
                findViewById<TabTextView>(R.id.ttv_bar_avg_exercise_duration).setChecked( true)
                findViewById<TabTextView>(R.id.ttv_bar_total_exercise_duration).setChecked( false)
                classWorkViewModel.getUserStudyInfo("dailyExerciseDuration")
            }
            R.id.ttv_bar_total_video_duration -> {
                findViewById<TabTextView>(R.id.ttv_bar_total_video_duration).setChecked( true)
                findViewById<TabTextView>(R.id.ttv_bar_avg_video_duration).setChecked( false)
                classWorkViewModel.getUserStudyInfo("video")
            }
            R.id.ttv_bar_avg_video_duration -> {
                findViewById<TabTextView>(R.id.ttv_bar_total_video_duration).setChecked( false)
                findViewById<TabTextView>(R.id.ttv_bar_avg_video_duration).setChecked( true)
                classWorkViewModel.getUserStudyInfo("dailyVideo")
            }
            // These three tabs share work_bar_3, so each of them sets all three checked states.
            R.id.ttv_bar_total_exercise_number -> {
                findViewById<TabTextView>(R.id.ttv_bar_total_exercise_number).setChecked( true)
                findViewById<TabTextView>(R.id.ttv_bar_avg_exercise_number).setChecked( false)
                findViewById<TabTextView>(R.id.ttv_bar_objective_ex_right_rate).setChecked( false)
                classWorkViewModel.getUserStudyInfo("exercise")
            }
            R.id.ttv_bar_avg_exercise_number -> {
                findViewById<TabTextView>(R.id.ttv_bar_total_exercise_number).setChecked( false)
                findViewById<TabTextView>(R.id.ttv_bar_avg_exercise_number).setChecked( true)
                findViewById<TabTextView>(R.id.ttv_bar_objective_ex_right_rate).setChecked( false)
                classWorkViewModel.getUserStudyInfo("dailyExercise")}
            R.id.ttv_bar_objective_ex_right_rate -> {
                findViewById<TabTextView>(R.id.ttv_bar_total_exercise_number).setChecked( false)
                findViewById<TabTextView>(R.id.ttv_bar_avg_exercise_number).setChecked( false)
                findViewById<TabTextView>(R.id.ttv_bar_objective_ex_right_rate).setChecked( true)
                classWorkViewModel.getUserStudyInfo("exerciseAccuracy")
            }
        }
    }

    fun showDateRangeSelectDialog(type: Int) {
        // The callback receives the picked days as a list of Calendar; type 1 targets the duration
        // chart and type 2 the exercise-count chart.
        DateRangeSelectDialog(mThis) { list ->
            when (type) {
                1 -> {
                    // The range is stored and the flags set before the request, because
                    // getDailyDurationRecord reads the custom flag and then range1. In the other
                    // order it would fetch with the old range.
                    range1 = list
                    findViewById<TextView>(R.id.tv1_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv1_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv1_near_self).isSelected = true
                    getDailyDurationRecord()
                }
                2 -> {
                    range2 = list
                    findViewById<TextView>(R.id.tv2_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv2_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv2_near_self).isSelected = true
                    getDailyExNumberRecord()
                }
            }
        }.show()
    }

    override fun refreshData() {
        super.refreshData()
        // LOADING is set before the requests go out; the first successful line-chart or summary
        // observer switches it back.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        classWorkViewModel.getUserWorkStatistics()
        // Both calls read the current tab flags, so a refresh keeps whatever range each chart has
        // selected.
        getDailyDurationRecord()
        getDailyExNumberRecord()
        // The first bar-chart requests use the "total" keys for all three layouts.
        classWorkViewModel.getUserStudyInfo("video")
        classWorkViewModel.getUserStudyInfo("exerciseDuration")
        classWorkViewModel.getUserStudyInfo("exercise")
    }

    //将日期拼成 yyyy-MM-dd 格式
    fun getYmdStr(calendar: Calendar): String {
        // Builds the date in the shared sb, padding month and day to two digits, so month 3 and
        // day 7 become "03" and "07". The returned String is a separate copy, so later reuse of sb
        // does not change it.
        sb.setLength(0)
        sb.append(calendar.year).append("-")
        if(calendar.month < 10){
            sb.append("0")
        }
        sb.append(calendar.month).append("-")
        if(calendar.day < 10){
            sb.append("0")
        }
        sb.append(calendar.day)
        return sb.toString()
    }

    /**
     * Shared scratch buffer for getYmdStr, both getDaily methods and fillBaseData; every user
     * resets its length before appending.
     */
    val sb = StringBuilder()
    fun getDailyDurationRecord() {
        // The end date defaults to today; only the custom branch replaces it.
        val now = System.currentTimeMillis()
        var end: String = TimeUtil.getyMdForamtStr(now)
        val start: String = if (findViewById<TextView>(R.id.tv1_near_7day).isSelected) {
            // addDay(now, -6) gives today plus the six days before it, which is 7 days inclusive.
            // The -29 below gives 30 days the same way.
            TimeUtil.getyMdForamtStr(TimeUtil.addDay(now, -6))
        } else if (findViewById<TextView>(R.id.tv1_near_30day).isSelected) {
            TimeUtil.getyMdForamtStr(TimeUtil.addDay(now, -29))
        } else {
            // end is taken before start. Each getYmdStr call resets sb, but each returned String
            // is already detached, so sb can be cleared again to build the "start-end" label shown
            // on the custom tab.
            end = getYmdStr(range1!!.last())
            val ste = getYmdStr(range1!!.first())
            sb.setLength(0)
            sb.append(ste).append("-").append(end)
            findViewById<TextView>(R.id.tv1_near_self).text = sb.toString()
            ste
        }
        // The if expression yields start in every branch; end is either today or the last day of
        // the custom range.
        classWorkViewModel.getDailyDurationRecord(start, end)
    }

    fun getDailyExNumberRecord() {
        val now = System.currentTimeMillis()
        var end: String = TimeUtil.getyMdForamtStr(now)
        // Mirrors getDailyDurationRecord but reads the tv2 flags and range2 and requests daily
        // exercise counts.
        val start: String = if (findViewById<TextView>(R.id.tv2_near_7day).isSelected) {
            TimeUtil.getyMdForamtStr(TimeUtil.addDay(now, -6))
        } else if (findViewById<TextView>(R.id.tv2_near_30day).isSelected) {
            TimeUtil.getyMdForamtStr(TimeUtil.addDay(now, -29))
        } else {
            end = getYmdStr(range2!!.last())
            val ste = getYmdStr(range2!!.first())
            sb.setLength(0)
            sb.append(ste).append("-").append(end)
            findViewById<TextView>(R.id.tv2_near_self).text = sb.toString()
            ste
        }
        classWorkViewModel.getDailyExerciseNumberRecord(start, end)
    }

    fun fillBaseData() {
        // Requires staticsBaseBean to be set; the only caller is the summary observer, right after
        // it assigns the field.
        val bean = staticsBaseBean!!
        sb.setLength(0)
        sb.append("考试年份: ").append(bean.examYear)
        findViewById<TextView>(R.id.tv_exam_year).text = sb.toString()
        sb.setLength(0)
        sb.append("累计登录: ").append(bean.loginNumber).append("次")
        findViewById<TextView>(R.id.tv_login_number).text = sb.toString()
        // A null or empty last-login time leaves tv_last_login_time untouched, so it keeps its
        // earlier text.
        if (bean.lastLoginTime?.isNotEmpty() == true) {
            sb.setLength(0)
            sb.append("最近登录: ").append(bean.lastLoginTime)
            findViewById<TextView>(R.id.tv_last_login_time).text = sb.toString()
        }
        sb.setLength(0)
        // Each duration goes through AppUtil.secondsToMinutes and gets the 分钟 suffix.
        sb.append(AppUtil.secondsToMinutes(bean.watchDuration)).append("分钟")
        findViewById<TextView>(R.id.tv_total_video_duration).text = sb.toString()
        sb.setLength(0)
        sb.append(AppUtil.secondsToMinutes(bean.dailyWatchDuration)).append("分钟")
        findViewById<TextView>(R.id.tv_daily_video_duration).text = sb.toString()
        sb.setLength(0)
        sb.append(AppUtil.secondsToMinutes(bean.exerciseDuration)).append("分钟")
        findViewById<TextView>(R.id.tv_total_exercise_duration).text = sb.toString()
        sb.setLength(0)
        sb.append(AppUtil.secondsToMinutes(bean.dailyExerciseDuration)).append("分钟")
        findViewById<TextView>(R.id.tv_daily_exercise_duration).text = sb.toString()
        findViewById<TextView>(R.id.tv_total_exercise_number).text = bean.exerciseNumber.toString()
        findViewById<TextView>(R.id.tv_daily_exercise_number).text = bean.dailyExerciseNumber.toString()
        sb.setLength(0)
        // sb is cleared before the check, so an empty accuracy clears the view's text, while a
        // value such as "85" is shown as "85%".
        if (!bean.exerciseAccuracy.isNullOrEmpty()) {
            sb.append(bean.exerciseAccuracy).append("%")
        }
        findViewById<TextView>(R.id.tv_objective_exercise_rate).text = sb.toString()
    }

    private fun secondsToMinutes(seconds: Int): String {
        return StringUtil.formatDot(seconds / 60.toDouble(), 1)
    }

    private fun initDurationLineChart() {
        // Collects the x labels and y values for the chart; labels come from recordDate and values
        // from the duration lists.
        val record = StudyRecordBean().apply {
            lable = ArrayList<String>()
            value = ArrayList<Float>()
        }
        for (date in dailyStudyDurationBean!!.recordDate) {
            // Only 10-character dates are kept. substring(5, 10) drops the year, so yyyy-MM-dd
            // becomes MM-dd. A date of any other length is skipped, so later labels move to
            // earlier x positions than their values.
            if (date.length == 10) {
                record.lable.add(date.substring(5, 10))
            }
        }
        for (time in dailyStudyDurationBean!!.comVideoDuration) {
            // Each value is divided by 60, so 150 becomes 2.5.
            record.value.add(time / 60)
        }
        findViewById<LineChart>(R.id.line_chart_duration).run {
            this.setDrawBorders(false)
            this.setDrawMarkers(false)
            // Touch is disabled, so the chart cannot be scrolled, zoomed or highlighted.
            this.isTouchEnabled = false
        }
        val dataSets = ArrayList<ILineDataSet>()
        // createLineSet copies the values into new Entry objects. So clearing and refilling
        // record.value for the second line does not change this first data set. Both lines share
        // the same labels.
        val dataSet = createLineSet(record, "视频时长", resources.getColor(R.color.color_orange))
        dataSets.add(dataSet)
        record.value.clear()
        for (time in dailyStudyDurationBean!!.comExerciseDuration) {
            record.value.add(time / 60)
        }
        val dataSet2 = createLineSet(record, "做题时长", HlsApp.getMainColor())
        dataSets.add(dataSet2)
        val data = LineData(dataSets)
        // Values are hidden; the formatter would show them rounded to two decimals, half-even, if
        // value drawing were turned on.
        data.setDrawValues(false)
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return StringUtil.formatDot(value.toDouble(), 2, RoundingMode.HALF_EVEN)
            }
        })
        findViewById<LineChart>(R.id.line_chart_duration).xAxis.run {
            this.position = XAxis.XAxisPosition.BOTTOM //设置X轴显示的位置
            axisLineColor = Color.TRANSPARENT
            this.setDrawGridLines(false)
            // X values are entry indexes 0..n-1, and this maps each back to its label. With 7
            // labels, 6.0 shows lable[6] and 7.0 shows "". The formatter keeps a reference to
            // record, so it reads the labels when the axis is drawn.
            this.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index: Int = value.toInt()
                    return if (index < record.lable.size) record.lable[index] else ""
                }
            }
            this.textColor = resources.getColor(R.color.gray3)
            this.textSize = 11f
        }
        findViewById<LineChart>(R.id.line_chart_duration).axisLeft.run {
            this.isEnabled = true
            this.setDrawGridLines(true)
            this.textColor = resources.getColor(R.color.gray3)
            this.gridColor = resources.getColor(R.color.gray3)
            // The Y axis starts at 0 however small the values are.
            this.setAxisMinimum(0.toFloat()) //设置Y轴坐标的最小值
        }
        findViewById<LineChart>(R.id.line_chart_duration).axisRight.run {
            this.isEnabled = false
            this.setDrawGridLines(false)
            this.setAxisMinimum(0.toFloat()) //设置最小值
        }
        findViewById<LineChart>(R.id.line_chart_duration).legend.run {
            this.isEnabled = true
            this.form = Legend.LegendForm.LINE //设置图例的形状
            this.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER //设置图例水平方向的位置
            this.orientation = Legend.LegendOrientation.HORIZONTAL
            this.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM //设置图例垂直方向的位置
            this.textColor = resources.getColor(R.color.gray3)
            this.textSize = 11f
        }
        // The extra bottom offset leaves room for the legend, which is drawn outside the chart
        // area below the axis.
        findViewById<LineChart>(R.id.line_chart_duration).setExtraBottomOffset(10f)
        findViewById<LineChart>(R.id.line_chart_duration).legend.setDrawInside(false)
        val description = Description()
        description.isEnabled = false
        findViewById<LineChart>(R.id.line_chart_duration).description = description
        // New data replaces any earlier range's data; invalidate redraws the chart with it.
        findViewById<LineChart>(R.id.line_chart_duration).data = data
        findViewById<LineChart>(R.id.line_chart_duration).invalidate()
    }

    private fun initExNumberLineChart() {
        val record = StudyRecordBean().apply {
            lable = ArrayList<String>()
            value = ArrayList<Float>()
        }
        // The same label rule as the duration chart: only 10-character dates, shown as MM-dd.
        for (date in dailyExNumberBean!!.recordDate) {
            if (date.length == 10) {
                record.lable.add(date.substring(5, 10))
            }
        }
        // Counts are used as they are, with no division by 60.
        for (time in dailyExNumberBean!!.comExerciseNumber) {
            record.value.add(time)
        }
        findViewById<LineChart>(R.id.line_chart_ex_number).run {
            this.setDrawBorders(false)
            this.setDrawMarkers(false)
            this.isTouchEnabled = false
        }
        val dataSets = ArrayList<ILineDataSet>()
        val dataSet = createLineSet(record, "做题量", HlsApp.getMainColor())
        dataSets.add(dataSet)
        val data = LineData(dataSets)
        data.setDrawValues(false)
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return StringUtil.formatDot(value.toDouble(), 2, RoundingMode.HALF_EVEN)
            }
        })
        findViewById<LineChart>(R.id.line_chart_ex_number).xAxis.run {
            this.position = XAxis.XAxisPosition.BOTTOM //设置X轴显示的位置
            axisLineColor = Color.TRANSPARENT
            this.setDrawGridLines(false)
            this.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index: Int = value.toInt()
                    return if (index < record.lable.size) record.lable[index] else ""
                }
            }
            this.textColor = resources.getColor(R.color.gray3)
            this.textSize = 11f
        }
        findViewById<LineChart>(R.id.line_chart_ex_number).axisLeft.run {
            this.isEnabled = true
            this.setDrawGridLines(true)
            this.textColor = resources.getColor(R.color.gray3)
            this.gridColor = resources.getColor(R.color.gray3)
            this.setAxisMinimum(0.toFloat()) //设置Y轴坐标的最小值
            // Granularity 1 keeps the Y labels on whole numbers, since the values are counts.
            this.granularity = 1f
        }
        findViewById<LineChart>(R.id.line_chart_ex_number).axisRight.run {
            this.isEnabled = false
            this.setDrawGridLines(false)
            this.setAxisMinimum(0.toFloat()) //设置最小值
        }
        findViewById<LineChart>(R.id.line_chart_ex_number).legend.run {
            this.isEnabled = true
            this.form = Legend.LegendForm.LINE //设置图例的形状
            this.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER //设置图例水平方向的位置
            this.orientation = Legend.LegendOrientation.HORIZONTAL
            this.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM //设置图例垂直方向的位置
            this.textColor = resources.getColor(R.color.gray3)
            this.textSize = 11f
        }
        findViewById<LineChart>(R.id.line_chart_ex_number).setExtraBottomOffset(10f)
        findViewById<LineChart>(R.id.line_chart_ex_number).legend.setDrawInside(false)
        val description = Description()
        description.isEnabled = false
        findViewById<LineChart>(R.id.line_chart_ex_number).description = description
        findViewById<LineChart>(R.id.line_chart_ex_number).data = data
        findViewById<LineChart>(R.id.line_chart_ex_number).invalidate()
    }

    /**
     * Builds one Entry per label index, with x equal to the index and y taken from value at that
     * index. value needs at least as many items as lable, and extra values are ignored: 7 labels
     * with 8 values give 7 points.
     */
    fun createLineSet(record: StudyRecordBean, label: String, @ColorInt lineColor: Int): LineDataSet {
        val listEntry = ArrayList<Entry>()
        for (index in 0 until record.lable.size) {
            listEntry.add(Entry(index.toFloat(), record.value.get(index).toFloat()))
        }
        val dataSet = LineDataSet(listEntry, label)
        dataSet.color = lineColor
        dataSet.lineWidth = 1.6f
        dataSet.setDrawCircles(false)
        // HORIZONTAL_BEZIER draws a smoothed curve through the points instead of straight
        // segments.
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        dataSet.valueTextSize = 14f
        dataSet.valueTextColor = resources.getColor(R.color.gray3)
        dataSet.circleColor = lineColor
        dataSet.circleRadius = 5f
        dataSet.circleHoleColor = resources.getColor(R.color.white)
        dataSet.circleHoleRadius = 3.5f
        return dataSet
    }


    private fun fillLoginDataBarChart() {
        val record = StudyRecordBean().apply {
            lable = ArrayList<String>()
            value = ArrayList<Float>()
        }
        // A null loginTimeArr leaves both lists empty, so the chart gets a data set with no bars.
        loginTimeArr?.forEach {
            record.lable.add(it.loginHour)
            record.value.add(it.number.toFloat())
        }
        //1、设置x轴和y轴的点
        val chart = findViewById<BarChart>(R.id.bar_chart_login_time)
        // The axes are configured before data is set. The label list passed in is record.lable,
        // which the X formatter keeps a reference to.
        initBarChart(chart, record.lable)
        val valueList = ArrayList<BarEntry>()
        for (index in record.lable.indices) {
            // Each bar's x is its list index, matching the index lookup in the X-axis formatter.
            valueList.add(BarEntry(index.toFloat(), record.value[index].toFloat()))
        }
        //dataset相当于lineDataSet， barDateSet,PieDataSet
        val barDataSet = BarDataSet(valueList, "")
        // One color is given, so every bar uses the main color.
        barDataSet.setColors(*intArrayOf(HlsApp.getMainColor()))

        val barData = BarData(barDataSet)
        barData.setValueTextSize(13f)
        // The bar width is 0.5 of one x unit, leaving half a unit of gap between neighboring bars.
        barData.barWidth = 0.5f //设置条形块的宽度
        findViewById<BarChart>(R.id.bar_chart_login_time).data = barData
        findViewById<BarChart>(R.id.bar_chart_login_time).invalidate()
    }

    /**
     * Sets the look of a bar chart: bottom X axis with index-to-label text, a left Y axis from 0,
     * the right axis hidden, and no legend or description.
     */
    private fun initBarChart(barChart: BarChart, labels: List<String>) {
        barChart.setDrawValueAboveBar(true) //柱状图最上面显示坐标值
        barChart.isTouchEnabled = false
        barChart.setPinchZoom(true) //捏拉缩放
        barChart.setDrawGridBackground(false)
        barChart.setDrawBarShadow(false)
        barChart.isHighlightFullBarEnabled = false
        barChart.setDrawBorders(false)

        //x轴坐标
        barChart.xAxis.run{
            this.position = XAxis.XAxisPosition.BOTTOM
            this.setDrawGridLines(false)
            this.setDrawAxisLine(true)
            this.gridColor = resources.getColor(R.color.gray3)
            this.axisLineColor = resources.getColor(R.color.gray3)
            // Asks for as many X labels as there are bars; false means the count is not forced.
            this.setLabelCount(labels.size, false) //将X轴标签个数设置为与标签数一致
            this.textColor = resources.getColor(R.color.gray3)
            this.textSize = 11f
            this.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index: Int = value.toInt()
                    // Returns the label for each whole index, and "" for an index at or beyond the
                    // label count.
                    return if (index < labels.size) labels[index] else ""
                }
            })//设置x轴坐标点的字符串
        }
        //y轴坐标
        val leftAxis: YAxis = barChart.axisLeft
        val rightAxis: YAxis = barChart.axisRight
        // Both Y axes start at 0. The right axis is then disabled, so only the left one shows.
        leftAxis.setAxisMinimum(0f)
        rightAxis.setAxisMinimum(0f)
        leftAxis.run {
            this.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            this.textColor = resources.getColor(R.color.gray3)
            this.gridColor = resources.getColor(R.color.gray3)
            this.zeroLineColor = resources.getColor(R.color.gray3)
            this.setDrawAxisLine(true)
            this.setDrawGridLines(false)
            this.isEnabled = true
        }
        rightAxis.run {
            this.isEnabled = false
            this.setDrawAxisLine(false)
        }
        //不显示图例
        barChart.legend.isEnabled = false
        //不显示描述文字
        val description = Description()
        description.isEnabled = false
        // An explicitly disabled Description replaces the chart's default description, so no
        // description text is drawn.
        barChart.description = description
    }

}

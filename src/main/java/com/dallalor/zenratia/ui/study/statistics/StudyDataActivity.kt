/*
 * Shows a learner's study statistics: a block of totals, a line chart of daily study duration, a
 * line chart of daily exercise count and a login-time bar chart. Each is loaded through
 * StudyViewModel and delivered back through LiveData observers. The first three sections each have
 * a row of range options: all time (totals only), last 7 days, last 30 days, or a custom range
 * from DateRangeSelectDialog. The selected TextView in each row is the only record of the current
 * choice, and the fetch methods read it to build start and end date strings. Loading starts with
 * the totals, and the first totals result or totals failure sets off the duration, exercise and
 * login-bar requests.
 */
package com.dallalor.zenratia.ui.study.statistics

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.easefun.polyvsdk.util.PolyvScreenUtils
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
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.StudyRecordBean
import com.dallalor.zenratia.entity.DataBarBean
import com.dallalor.zenratia.entity.StudyLineChartEntity
import com.dallalor.zenratia.entity.StudyTotalStatisticsEntity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import com.dallalor.zenratia.widget.calendar.DateRangeSelectDialog
import java.math.RoundingMode

/**
 * Clicks on the range options come into onClick here because the activity itself is registered as
 * their listener; which range is chosen lives only in the options' selected flags.
 */
class StudyDataActivity : AppBaseActivity() {

    /**
     * Switches fl_container between loading, success and empty/error states; it is created in
     * initData and must exist before refreshData or any observer touches it.
     */
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so every use
     * gets the same instance.
     */
    private val studyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }

    /**
     * Color ints assigned in initData; barColor1 takes the app's main color and the others fixed
     * values.
     */
    var barColor1 = 0
    var barColor2 = 0
    var barColor3 = 0
    var barColor4 = 0

    /**
     * Latest totals; while it is still null, the totals and error observers start the chart
     * requests, and a failed refresh shows the error page instead of keeping content.
     */
    var staticsTotalBean: StudyTotalStatisticsEntity? = null
    /**
     * initDurationLineChart reads this with !!, so its observer assigns it just before calling
     * that method.
     */
    var dailyStudyDurationBean: StudyLineChartEntity? = null
    /**
     * Read with !! by initExNumberLineChart, so its observer assigns it first.
     */
    var dailyExNumberBean: StudyLineChartEntity? = null

    /**
     * Custom ranges for the totals (0), duration chart (1) and exercise chart (2); the first
     * element is used as the start date and the last as the end date, and each is read only while
     * its custom option is selected.
     */
    var range0: List<Calendar>? = null
    var range1: List<Calendar>? = null
    var range2: List<Calendar>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the flag already holds true while the base class's
        // onCreate runs.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_study_data
    }

    override fun initView() {
        super.initView()
        // A transparent title bar background goes with the fully transparent status bar set in
        // onCreate.
        findViewById<TitleBar>(R.id.titlebar).setTitleBgColor(Color.TRANSPARENT)
    }

    override fun initData() {
        super.initData()

        // Must be created before refreshData below, which immediately sets LOADING on it.
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(false)

        barColor1 = HlsApp.mainColor
        barColor2 = -8960
        barColor3 = -91904
        barColor4 = -113597

        // Default choices are all time for the totals and last 7 days for both line charts; every
        // row needs one selected option before its first request, or the fetch method falls into
        // its custom branch with no stored range.
        findViewById<TextView>(R.id.tv0_all_day).isSelected = true
        findViewById<TextView>(R.id.tv1_near_7day).isSelected = true
        findViewById<TextView>(R.id.tv2_near_7day).isSelected = true

        // Applies the tablet orientation layout for the current configuration before any data
        // arrives.
        reLayout()

        // Starts the chain: totals first, and their observer then requests the other charts.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // All ten range options share onClick.
        findViewById<TextView>(R.id.tv0_all_day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv0_near_7day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv0_near_30day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv0_near_self).setOnClickListener(this)
        findViewById<TextView>(R.id.tv1_near_7day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv1_near_30day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv1_near_self).setOnClickListener(this)
        findViewById<TextView>(R.id.tv2_near_7day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv2_near_30day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv2_near_self).setOnClickListener(this)


        // Observers are registered here, once per activity instance.
        liveDataObserver()

        // The title bar's right text becomes a "刷新" button that asks the view model to refresh
        // study data; completion comes back through refreshDataLiveData, whose observer reloads
        // the screen. Without a network it only shows a toast and leaves the page state unchanged.
        val tv_right = findViewById<TitleBar>(R.id.titlebar).tv_right
        tv_right.setText("刷新")
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            if (NetworkUtil.isNetworkAvailable()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                studyViewModel.refreshStudyData()
            } else {
                ToastUtil.showNetUnAvailableToast()
            }

        }
    }

    /**
     * Wires each view-model stream to the screen. Totals fill the top block and, while none are
     * stored, set off the three other requests. The line-chart streams store their data and
     * rebuild their charts, and errors either show the error page or keep existing content.
     */
    fun liveDataObserver() {
        studyViewModel.errorLiveData.observe(this, {
            // Errors are told apart by the type string of the failed request; other types change
            // no page state in this observer.
            when (it.type) {
                "getStudyTotalStatistics" -> {
                    showEmptyOrError(loadPageHolder)
                }
                "refreshStudyData" -> {
                    // A failed refresh keeps the page when totals are already shown and falls back
                    // to the empty/error view only when nothing has loaded yet.
                    if (staticsTotalBean == null) {
                        showEmptyOrError(loadPageHolder)
                    } else {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    }
                }
            }
        })

        studyViewModel.studyTotalStatisticsLiveData.observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            // The null check runs before the assignment below, so the secondary requests go out on
            // each emission while no totals are stored, normally just the first one. Later range
            // changes only refill the text, and a null result leaves the field null so the next
            // emission requests again.
            if (staticsTotalBean == null) {
                getDailyDurationRecord()
                getDailyExNumberRecord()
                // Its result arrives through loginBarLiveData below.
                studyViewModel.getOnlineBar()
            }

            if (it != null) {
                staticsTotalBean = it
                fillBaseData()
            }
        })

        // The value is stored first because initDurationLineChart reads the field rather than
        // taking a parameter.
        studyViewModel.dailyStudyDurationLiveData.observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            dailyStudyDurationBean = it
            initDurationLineChart()
        })

        // Same order as the duration stream: store the data, then rebuild the exercise chart from
        // the field.
        studyViewModel.dailyExerciseNumberLiveData.observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            dailyExNumberBean = it
            initExNumberLineChart()
        })

        // A second error observer: when the totals fail before any were stored, the charts are
        // still requested so they can load without the totals block. Every error also closes any
        // progress dialog.
        studyViewModel.errorLiveData.observe(this, {
            if ("getStudyTotalStatistics" == it.type) {
                if (staticsTotalBean == null) {
                    getDailyDurationRecord()
                    getDailyExNumberRecord()
                    studyViewModel.getOnlineBar()
                }
            }

            dismissProgressDialog()
        })

        // Fires after refreshStudyData finishes and reloads the totals through refreshData, which
        // shows the loading state again.
        studyViewModel.refreshDataLiveData.observe(this, {
            refreshData()
        })

        // Null results are ignored, leaving the previous bar chart in place.
        studyViewModel.loginBarLiveData.observe(this, {
            if (it != null) {
                fillLoginDataBarChart(it)
            }
        })
    }

    /**
     * A fixed option acts only when it is not already selected, so tapping the current choice
     * sends no request; selecting it clears the other options in its row, which keeps one selected
     * per row. Custom options always open the picker and change the selection only inside its
     * callback.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv0_all_day -> {
                if (!findViewById<TextView>(R.id.tv0_all_day).isSelected) {
                    findViewById<TextView>(R.id.tv0_all_day).isSelected = true
                    findViewById<TextView>(R.id.tv0_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_self).isSelected = false
                    getStudyTotalStatistics()
                }
            }
            R.id.tv0_near_7day -> {
                if (!findViewById<TextView>(R.id.tv0_near_7day).isSelected) {
                    findViewById<TextView>(R.id.tv0_all_day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_7day).isSelected = true
                    findViewById<TextView>(R.id.tv0_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_self).isSelected = false
                    getStudyTotalStatistics()
                }
            }
            R.id.tv0_near_30day -> {
                if (!findViewById<TextView>(R.id.tv0_near_30day).isSelected) {
                    findViewById<TextView>(R.id.tv0_near_30day).isSelected = true
                    findViewById<TextView>(R.id.tv0_all_day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_self).isSelected = false
                    getStudyTotalStatistics()
                }
            }
            R.id.tv0_near_self -> {

                // The selection is not touched here, so it changes only if the dialog invokes its
                // callback.
                showDateRangeSelectDialog(0)

            }
            R.id.tv1_near_7day -> {
                if (!findViewById<TextView>(R.id.tv1_near_7day).isSelected) {
                    findViewById<TextView>(R.id.tv1_near_7day).isSelected = true
                    findViewById<TextView>(R.id.tv1_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv1_near_self).isSelected = false
                    getDailyDurationRecord()
                }
            }
            R.id.tv1_near_30day -> {
                if (!findViewById<TextView>(R.id.tv1_near_30day).isSelected) {
                    findViewById<TextView>(R.id.tv1_near_30day).isSelected = true
                    findViewById<TextView>(R.id.tv1_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv1_near_self).isSelected = false
                    getDailyDurationRecord()
                }
            }

            R.id.tv1_near_self -> {
                showDateRangeSelectDialog(1)
            }
            R.id.tv2_near_7day -> {
                if (!findViewById<TextView>(R.id.tv2_near_7day).isSelected) {
                    findViewById<TextView>(R.id.tv2_near_7day).isSelected = true
                    findViewById<TextView>(R.id.tv2_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv2_near_self).isSelected = false
                    getDailyExNumberRecord()
                }
            }
            R.id.tv2_near_30day -> {
                if (!findViewById<TextView>(R.id.tv2_near_30day).isSelected) {
                    findViewById<TextView>(R.id.tv2_near_30day).isSelected = true
                    findViewById<TextView>(R.id.tv2_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv2_near_self).isSelected = false
                    getDailyExNumberRecord()
                }
            }

            R.id.tv2_near_self -> {
                showDateRangeSelectDialog(2)
            }
        }
    }


    /**
     * type picks the section: 0 totals, 1 duration chart, 2 exercise chart. The range is stored
     * and the custom option selected before fetching, because the fetch method's custom branch
     * reads the stored range with !!.
     */
    fun showDateRangeSelectDialog(type: Int) {
        DateRangeSelectDialog(mThis) {
            when (type) {
                0 -> {
                    range0 = it
                    findViewById<TextView>(R.id.tv0_all_day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv0_near_self).isSelected = true
                    getStudyTotalStatistics()
                }

                1 -> {
                    range1 = it
                    findViewById<TextView>(R.id.tv1_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv1_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv1_near_self).isSelected = true
                    getDailyDurationRecord()
                }

                2 -> {
                    range2 = it
                    findViewById<TextView>(R.id.tv2_near_7day).isSelected = false
                    findViewById<TextView>(R.id.tv2_near_30day).isSelected = false
                    findViewById<TextView>(R.id.tv2_near_self).isSelected = true
                    getDailyExNumberRecord()
                }
            }
        }.show()
    }

    /**
     * Shows loading and reloads the totals. The totals observer requests the charts only while no
     * totals are stored, so a later refresh updates the totals block alone.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        getStudyTotalStatistics()
    }


    /**
     * A single buffer shared by getYmdStr, the custom-range labels and fillBaseData; each user
     * clears it first and copies it out with toString before the next user clears it.
     */
    val sb = StringBuilder()

    /**
     * Pads month and day to two digits, so month 3 and day 7 give "-03-07" after the year. The
     * returned String is a copy, so later reuse of sb does not change it.
     */
    fun getYmdStr(calendar: Calendar): String {
        sb.setLength(0)
        sb.append(calendar.year)
            .append("-")

        if (calendar.month < 10) sb.append("0")
        sb.append(calendar.month)
            .append("-")
        if (calendar.day < 10) sb.append("0")
        sb.append(calendar.day)

        return sb.toString()
    }

    private fun getStudyTotalStatistics() {
        // Both bounds use the same date format and count as inclusive days; null for both means no
        // date limit.
        val serverTime = AppUtil.getServerTime()
        val serverTimeStr = TimeUtil.getyMdForamtStr(serverTime)

        var startTimeStr: String? = null
        var endTimeStr: String? = serverTimeStr
        // All time sends both bounds as null.
        if (findViewById<TextView>(R.id.tv0_all_day).isSelected) {
            startTimeStr = null
            endTimeStr = null
        } else if (findViewById<TextView>(R.id.tv0_near_7day).isSelected) {
            // Going back 6 days gives a 7-day span that includes today; 29 likewise gives 30 days.
            startTimeStr =
                TimeUtil.getyMdForamtStr(TimeUtil.addDay(serverTime, -6))
        } else if (findViewById<TextView>(R.id.tv0_near_30day).isSelected) {
            startTimeStr =
                TimeUtil.getyMdForamtStr(TimeUtil.addDay(serverTime, -29))
        } else {
            // Reached only with the custom option selected, which the dialog callback sets after
            // storing range0; the option's text becomes "start至end".
            endTimeStr = getYmdStr(range0!!.last()!!)
            startTimeStr = getYmdStr(range0!!.first()!!)
            sb.setLength(0)
            sb.append(startTimeStr)
                .append("至")
                .append(endTimeStr)
            findViewById<TextView>(R.id.tv0_near_self).text = sb.toString()
        }
        studyViewModel.getStudyTotalStatistics(startTimeStr, endTimeStr)
    }

    /**
     * Same range logic as the totals, but this row has no all-time option, so any state without a
     * fixed option selected uses range1.
     */
    private fun getDailyDurationRecord() {
        val serverTime = AppUtil.getServerTime()
        val serverTimeStr = TimeUtil.getyMdForamtStr(serverTime)
        var startTimeStr: String? = null
        var endTimeStr: String? = serverTimeStr
        if (findViewById<TextView>(R.id.tv1_near_7day).isSelected) {
            startTimeStr =
                TimeUtil.getyMdForamtStr(TimeUtil.addDay(serverTime, -6))
        } else if (findViewById<TextView>(R.id.tv1_near_30day).isSelected) {
            startTimeStr =
                TimeUtil.getyMdForamtStr(TimeUtil.addDay(serverTime, -29))
        } else {
            endTimeStr = getYmdStr(range1!!.last()!!)
            startTimeStr = getYmdStr(range1!!.first()!!)
            sb.setLength(0)
            sb.append(startTimeStr)
                .append("至")
                .append(endTimeStr)
            findViewById<TextView>(R.id.tv1_near_self).text = sb.toString()
        }
        studyViewModel.getDailyDurationRecord(startTimeStr, endTimeStr)
    }


    /**
     * Same range logic for the exercise chart, reading the tv2 row and range2.
     */
    private fun getDailyExNumberRecord() {
        val serverTime = AppUtil.getServerTime()
        val serverTimeStr = TimeUtil.getyMdForamtStr(serverTime)

        var startTimeStr: String? = null
        var endTimeStr: String? = serverTimeStr
        if (findViewById<TextView>(R.id.tv2_near_7day).isSelected) {
            startTimeStr =
                TimeUtil.getyMdForamtStr(TimeUtil.addDay(serverTime, -6))
        } else if (findViewById<TextView>(R.id.tv2_near_30day).isSelected) {
            startTimeStr =
                TimeUtil.getyMdForamtStr(TimeUtil.addDay(serverTime, -29))
        } else {
            endTimeStr = getYmdStr(range2!!.last()!!)
            startTimeStr = getYmdStr(range2!!.first()!!)
            sb.setLength(0)
            sb.append(startTimeStr)
                .append("至")
                .append(endTimeStr)
            findViewById<TextView>(R.id.tv2_near_self).text = sb.toString()
        }
        studyViewModel.getDailyExerciseNumberRecord(startTimeStr, endTimeStr)
    }

    /**
     * Copies the stored totals into the text views; call it only after staticsTotalBean is set.
     */
    fun fillBaseData() {
        val baseData = staticsTotalBean!!
        findViewById<TextView>(R.id.tv_login_count).text = "${baseData.studyCount}"
        // An empty last study time leaves the view's previous text.
        if (!baseData.lastStudyTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_last_login_time).text = baseData.lastStudyTime
        }

        findViewById<TextView>(R.id.tv_total_study_duration).text = baseData.duration
        findViewById<TextView>(R.id.tv_daily_study_duration).text = baseData.durationDaily
        findViewById<TextView>(R.id.tv_total_video_duration).text = baseData.videoDuration
        findViewById<TextView>(R.id.tv_daily_video_duration).text = baseData.videoDurationDaily
        findViewById<TextView>(R.id.tv_total_live_duration).text = baseData.liveDuration
        findViewById<TextView>(R.id.tv_daily_live_duration).text = baseData.liveDurationDaily
        findViewById<TextView>(R.id.tv_total_doc_duration).text = baseData.documentDuration
        findViewById<TextView>(R.id.tv_daily_doc_duration).text = baseData.documentDurationDaily
        findViewById<TextView>(R.id.tv_total_exercise_duration).text = baseData.exerciseDuration
        findViewById<TextView>(R.id.tv_daily_exercise_duration).text =
            baseData.exerciseDurationDaily

        findViewById<TextView>(R.id.tv_total_exercise_number).text = baseData.exerciseNumber
        findViewById<TextView>(R.id.tv_daily_exercise_number).text = baseData.exerciseNumberDaily

        sb.setLength(0)

        // A "%" is added only when missing, so "85" shows "85%" and "85%" stays as it is; null or
        // empty accuracy clears the view.
        if (!baseData.exerciseAccuracy.isNullOrEmpty() && baseData.exerciseAccuracy!!.contains("%")) {
            sb.append(baseData.exerciseAccuracy)
        } else if (!baseData.exerciseAccuracy.isNullOrEmpty()) {
            sb.append(baseData.exerciseAccuracy).append("%")
        }
        findViewById<TextView>(R.id.tv_objective_exercise_rate).text = sb.toString()
    }


    /**
     * 初始化时长统计图
     */
    private fun initDurationLineChart() {
        // One StudyRecordBean is reused for every series; its labels are shared by all series, the
        // axis formatter and the marker.
        val bean = StudyRecordBean()
        bean.lable = mutableListOf()
        bean.value = mutableListOf()

        // Ten-character x values, such as a year-month-day string, keep characters 5 to 9 (month
        // and day); other values are used unchanged.
        dailyStudyDurationBean!!.dataX.forEach {
            if (it.length == 10) {
                bean.lable.add(it.substring(5, 10))
            } else {
                bean.lable.add(it)
            }
        }

        // One color per series in order, so dataY may hold at most four series.
        val colors = intArrayOf(
            Color.parseColor("#5B8FF9"),
            Color.parseColor("#F4664A"),
            Color.parseColor("#30BF78"),
            Color.parseColor("#FAAD14")
        )
        val dataSets: MutableList<ILineDataSet> = mutableListOf()
        for (i in 0 until dailyStudyDurationBean!!.dataY.size) {
            val value = dailyStudyDurationBean!!.dataY[i]
            // The value list is cleared and refilled for each series, which works because
            // createLineSet copies the values into new Entry objects before the next series clears
            // the list.
            bean.value.clear()
            value.groupData.forEach {
                bean.value!!.add(it)
            }
            // Titles containing one of these keywords are shortened to it for the legend; the
            // first match in this order wins, and other titles stay unchanged.
            var lab = value.title
            if (lab.contains("做题")) {
                lab = "做题"
            } else if (lab.contains("视频")) {
                lab = "视频"
            } else if (lab.contains("资料")) {
                lab = "资料"
            } else if (lab.contains("直播")) {
                lab = "直播"
            }
            dataSets.add(createLineSet(bean, "$lab", colors[i]))
        }

        findViewById<LineChart>(R.id.line_chart_duration).setDrawBorders(false)

        // The marker receives the same label list as the x axis.
        val durationMarkerView = DurationMarkerView(mThis, bean.lable)
        durationMarkerView.chartView = findViewById<LineChart>(R.id.line_chart_duration)
        findViewById<LineChart>(R.id.line_chart_duration).marker = durationMarkerView
        findViewById<LineChart>(R.id.line_chart_duration).setDrawMarkers(true)
        findViewById<LineChart>(R.id.line_chart_duration).setTouchEnabled(true)

        val lineData = LineData(dataSets)
        // Value labels on points are turned off; the formatter only defines two-decimal, half-even
        // text for them.
        lineData.setDrawValues(false)

        lineData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return StringUtil.formatDot(
                    value.toDouble(),
                    2,
                    RoundingMode.HALF_EVEN
                )
            }
        })

        val xAxis = findViewById<LineChart>(R.id.line_chart_duration).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.axisLineColor = Color.TRANSPARENT
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Positions are truncated toward zero after a tiny nudge, and any index outside 0
                // to size-1 gives an empty label. Together with the fixed 0 to size-1 range and
                // granularity 1 below, each point lines up with one label.
                val index: Int = (value + 0.00000001).toInt()
                return if (index < bean.lable.size && index > -1) {
                    bean.lable[index]
                } else ""
            }
        }
        xAxis.textColor = resources.getColor(R.color.gray3)
        xAxis.textSize = 11f
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = bean.lable.size - 1f
        xAxis.granularity = 1f

        val yAxisLeft = findViewById<LineChart>(R.id.line_chart_duration).axisLeft
        yAxisLeft.isEnabled = true
        yAxisLeft.setDrawGridLines(true)
        yAxisLeft.textColor = resources.getColor(R.color.gray3)
        yAxisLeft.gridColor = resources.getColor(R.color.gray3)
        // The y axis starts at zero even when all values are large.
        yAxisLeft.axisMinimum = 0f

        val axisRight = findViewById<LineChart>(R.id.line_chart_duration).axisRight
        // Only the left axis is drawn.
        axisRight.isEnabled = false
        axisRight.setDrawGridLines(false)
        axisRight.axisMinimum = 0f

        val legend = findViewById<LineChart>(R.id.line_chart_duration).legend
        legend.isEnabled = true
        legend.form = Legend.LegendForm.LINE
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.textColor = resources.getColor(R.color.gray3)
        legend.textSize = 11f

        // The extra bottom offset leaves room for the legend, which is drawn outside the plot
        // area.
        findViewById<LineChart>(R.id.line_chart_duration).setExtraBottomOffset(10f)
        legend.setDrawInside(false)

        val description = Description()
        description.isEnabled = false
        // A disabled Description hides the chart's default description text.
        findViewById<LineChart>(R.id.line_chart_duration).description = description
        findViewById<LineChart>(R.id.line_chart_duration).data = lineData
        // invalidate redraws with the new data and settings.
        findViewById<LineChart>(R.id.line_chart_duration).invalidate()
    }

    /**
     * 初始化做题数目统计图
     */
    private fun initExNumberLineChart() {
        // Same setup as the duration chart but with one series: only dataY[0] is used, so dataY
        // needs at least one series whose values number at least as many as the labels.
        val bean = StudyRecordBean()
        bean.lable = mutableListOf()
        bean.value = mutableListOf()

        dailyExNumberBean!!.dataX.forEach {
            if (it.length == 10) {
                bean.lable.add(it.substring(5, 10))
            } else {
                bean.lable.add(it)
            }
        }
        val dataSets: MutableList<ILineDataSet> = mutableListOf()
        // The value list is filled once, since there is no second series to reuse it for.
        dailyExNumberBean!!.dataY[0].groupData.forEach {
            bean.value!!.add(it)
        }

        findViewById<LineChart>(R.id.line_chart_ex_number).setDrawBorders(false)

        val exMarkerView = ExerciseCountMarkerView(mThis, bean.lable)
        exMarkerView.chartView = findViewById<LineChart>(R.id.line_chart_ex_number)
        findViewById<LineChart>(R.id.line_chart_ex_number).marker = exMarkerView
        findViewById<LineChart>(R.id.line_chart_ex_number).setDrawMarkers(true)
        findViewById<LineChart>(R.id.line_chart_ex_number).setTouchEnabled(true)

        dataSets.add(createLineSet(bean, "做题量", Color.parseColor("#5B8FF9")))

        val lineData = LineData(dataSets)
        lineData.setDrawValues(false)

        lineData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return StringUtil.formatDot(
                    value.toDouble(),
                    2,
                    RoundingMode.HALF_EVEN
                )
            }
        })

        val xAxis = findViewById<LineChart>(R.id.line_chart_ex_number).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.axisLineColor = Color.TRANSPARENT
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Same index mapping as the duration chart: truncate the position, and give an
                // empty label outside the label range.
                val index: Int = (value + 0.00000001).toInt()
                return if (index < bean.lable.size && index > -1) {
                    bean.lable[index]
                } else ""
            }
        }
        xAxis.textColor = resources.getColor(R.color.gray3)
        xAxis.textSize = 11f
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = bean.lable.size - 1f
        xAxis.granularity = 1f


        val yAxisLeft = findViewById<LineChart>(R.id.line_chart_ex_number).axisLeft
        yAxisLeft.isEnabled = true
        yAxisLeft.setDrawGridLines(true)
        yAxisLeft.textColor = resources.getColor(R.color.gray3)
        yAxisLeft.gridColor = resources.getColor(R.color.gray3)
        yAxisLeft.axisMinimum = 0f
        // Granularity 1 keeps exercise-count steps at whole numbers.
        yAxisLeft.granularity = 1f

        val axisRight = findViewById<LineChart>(R.id.line_chart_ex_number).axisRight
        axisRight.isEnabled = false
        axisRight.setDrawGridLines(false)
        axisRight.axisMinimum = 0f

        val legend = findViewById<LineChart>(R.id.line_chart_ex_number).legend
        legend.isEnabled = true
        legend.form = Legend.LegendForm.LINE
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.textColor = resources.getColor(R.color.gray3)
        legend.textSize = 11f

        findViewById<LineChart>(R.id.line_chart_ex_number).setExtraBottomOffset(10f)
        legend.setDrawInside(false)

        val description = Description()
        description.isEnabled = false
        findViewById<LineChart>(R.id.line_chart_ex_number).description = description
        findViewById<LineChart>(R.id.line_chart_ex_number).data = lineData
        findViewById<LineChart>(R.id.line_chart_ex_number).invalidate()
    }

    /**
     * Turns parallel label and value lists into points at x = 0, 1, 2 and so on. The label count
     * sets how many points are made, so value needs at least that many items. For example, three
     * labels with values 10, 0, 5 give (0,10), (1,0), (2,5).
     */
    fun createLineSet(
        record: StudyRecordBean,
        label: String,
        lineColor: Int
    ): LineDataSet {
        val values: MutableList<Entry> = mutableListOf()

        for (i in record.lable.indices) {
            // Casting to Number lets the list hold Int or Double values alike.
            val value: Float = (record.value!![i] as Number).toFloat()
            values.add(Entry(i.toFloat(), value))
        }

        val dataSet = LineDataSet(values, label)

        dataSet.color = lineColor
        dataSet.lineWidth = 1f
        dataSet.setDrawCircles(true)
        // Horizontal bezier smooths the line between points without moving any point's x.
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER

        dataSet.valueTextSize = 14f
        dataSet.valueTextColor = resources.getColor(R.color.gray3)
        dataSet.circleColor = lineColor
        dataSet.circleRadius = 2f
        dataSet.circleHoleColor = resources.getColor(R.color.white)
        dataSet.circleHoleRadius = 2.5f
        return dataSet
    }


    /**
     * Labels and values are taken from chartData as given; each label gets one bar at x equal to
     * its index, with the value at the same index.
     */
    private fun fillLoginDataBarChart(chartData: DataBarBean) {
        val bean = StudyRecordBean()
        bean.lable = chartData.dataX
        bean.value = chartData.dataY

        // Axis settings and the label formatter are applied before the data is set.
        initBarChart(findViewById<BarChart>(R.id.bar_chart_login_time), bean!!.lable!!)

        val barEntries: MutableList<BarEntry> = mutableListOf()
        for (i in bean!!.lable!!.indices) {
            val value = (bean!!.value!![i] as Number).toFloat()
            barEntries.add(BarEntry(i.toFloat(), value))
        }

        // create bar data set according to given data
        val barDataSet = BarDataSet(barEntries, "")

        // The data set's label is empty, and initBarChart sets the legend form to NONE.
        barDataSet.setColor(HlsApp.mainColor)

        val barData = BarData(barDataSet)

        barData.setDrawValues(false)
        barData.setValueTextSize(13f)
        // A width of 0.5 fills half of each one-unit bar slot.
        barData.setBarWidth(0.5f)

        findViewById<BarChart>(R.id.bar_chart_login_time).setData(barData)
        findViewById<BarChart>(R.id.bar_chart_login_time).setTouchEnabled(true)
        findViewById<BarChart>(R.id.bar_chart_login_time).isDoubleTapToZoomEnabled = false
        findViewById<BarChart>(R.id.bar_chart_login_time).isDragEnabled = true
        findViewById<BarChart>(R.id.bar_chart_login_time).setDrawValueAboveBar(true)
        val loginMarkerView = LoginHourTimeMarkerView(mThis, bean.lable)
        loginMarkerView.chartView = findViewById<BarChart>(R.id.bar_chart_login_time)
        findViewById<BarChart>(R.id.bar_chart_login_time).marker = loginMarkerView

        // On non-pad layouts the chart opens zoomed 2x along x, so only part of the bars show and
        // dragging (enabled above) reaches the rest; pad layouts show every bar.
        if (!AppUtil.isFitPadUI()) {
            findViewById<BarChart>(R.id.bar_chart_login_time).zoom(2f, 0f, 0f, 0f)
        }

        findViewById<BarChart>(R.id.bar_chart_login_time).invalidate()
    }

    // initializing chart
    private fun initBarChart(barChart: BarChart, labels: List<String>) {
        //基本设置
        barChart.setDrawValueAboveBar(true)  //是否在柱形图上面显示数值

        barChart.setPinchZoom(true) //设置x轴和y轴能否同时缩放。默认是否
        barChart.setDrawGridBackground(false) //是否显示表格颜色
        barChart.setDrawBarShadow(false) //是否绘制阴影背景
        barChart.setHighlightFullBarEnabled(false)

        barChart.setDrawBorders(false)

        //轴线设置
        val xAxis = barChart.xAxis //获取x轴线
        xAxis.position = XAxis.XAxisPosition.BOTTOM //把x轴放在底部
        xAxis.setDrawGridLines(false) //是否绘制线条
        xAxis.setDrawAxisLine(true)  //是否绘制轴线
        xAxis.gridColor = resources.getColor(R.color.gray3) //网格线颜色
        xAxis.axisLineColor = resources.getColor(R.color.gray3) //轴线颜色
        xAxis.textColor = resources.getColor(R.color.gray3) //x轴上面显示值的颜色

        xAxis.textSize = 11f //字体大小

        // Bar positions are truncated to label indices, and only the upper bound is checked before
        // indexing.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index: Int = value.toInt()
                return if (index < labels.size)
                    labels[index]
                else ""
            }
        }

        xAxis.granularity = 1f
        // A label count equal to the number of labels asks for one axis label per bar.
        xAxis.labelCount = labels.size

        val axisLeft = barChart.axisLeft
        val axisRight = barChart.axisRight
        // Both y axes start at zero, though only the left one is drawn.
        axisLeft.axisMinimum = 0f;
        axisRight.axisMinimum = 0f;
        axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        axisLeft.textColor = resources.getColor(R.color.gray3) //y轴上面显示值的颜色
        axisLeft.gridColor = resources.getColor(R.color.gray3)
        axisLeft.zeroLineColor = resources.getColor(R.color.gray3) //与背景线对齐的0线颜色
        axisLeft.setDrawAxisLine(true) //是否绘制轴线
        axisLeft.setDrawGridLines(false) //是否绘制线条
        axisLeft.isEnabled = true

        axisRight.isEnabled = false
        axisRight.setDrawAxisLine(false)
        val legend = barChart.legend
        legend.isEnabled = true

        // Legend form NONE together with the empty data-set label leaves no legend symbol.
        legend.form = Legend.LegendForm.NONE
        legend.textSize = 11f
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false) //绘制在图标里面

        val description = Description()
        description.isEnabled = false
        barChart.description = description

    }


    /**
     * Acts only on pad UI. In landscape the first chart group lays its parts side by side with a
     * left margin on the second part; in portrait they stack with no margin. The margin is set
     * only when the layout params are margin params, and requestLayout applies the change.
     */
    private fun reLayout() {
        if (AppUtil.isFitPadUI()) {
            if (PolyvScreenUtils.isLandscape(mThis)) {
                findViewById<LinearLayout>(R.id.ll_chart_group_1).orientation = LinearLayout.HORIZONTAL

                val chartLabMarginLeft =
                    resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                var lp = findViewById<LinearLayout>(R.id.chart_group_1_sub).layoutParams
                var lpMarginLayout: ViewGroup.MarginLayoutParams? = null

                if (lp is ViewGroup.MarginLayoutParams) {
                    lpMarginLayout = lp
                }
                lpMarginLayout?.leftMargin = chartLabMarginLeft
                findViewById<LinearLayout>(R.id.chart_group_1_sub).requestLayout()
            } else {
                findViewById<LinearLayout>(R.id.ll_chart_group_1).orientation = LinearLayout.VERTICAL

                var lp = findViewById<LinearLayout>(R.id.chart_group_1_sub).layoutParams
                var lpMarginLayout: ViewGroup.MarginLayoutParams? = null

                if (lp is ViewGroup.MarginLayoutParams) {
                    lpMarginLayout = lp
                }

                lpMarginLayout?.leftMargin = 0
                findViewById<LinearLayout>(R.id.chart_group_1_sub).requestLayout()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-applies the orientation-dependent layout when the configuration changes while this
        // instance stays alive.
        reLayout()
    }
}

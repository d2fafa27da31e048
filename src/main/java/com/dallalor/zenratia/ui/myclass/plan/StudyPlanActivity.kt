/*
 * Shows one study plan: a summary text, a Gantt chart and a month calendar whose days are marked
 * with their study status. Loading starts in refreshData, which asks ClassWorkViewModel for the
 * plan. The plan-detail observer then stores detailBean, fills the summary, and requests the Gantt
 * chart and the marks for the calendar's current month. Each later month change requests marks
 * again through getPlanCalendar, and the status observer turns every returned record into a scheme
 * Calendar. Clicking a completed or unfinished day, the plan item button or the full-screen button
 * opens another activity; the last two pass their data through static properties.
 */
package com.dallalor.zenratia.ui.myclass.plan

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanDateStatusBean
import com.dallalor.zenratia.bean.PlanGanttChartBean
import com.dallalor.zenratia.bean.StudyPlanDetailBean
import com.dallalor.zenratia.ui.myclass.plan.daily.PlanDailyDetailActivity
import com.dallalor.zenratia.ui.myclass.plan.edit.EditStudyPlanActivity
import com.dallalor.zenratia.ui.myclass.plan.gannt.PlanGanntActivity
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_study_plan.*
import java.util.HashMap

class StudyPlanActivity : BaseActivity(), CalendarView.OnCalendarSelectListener, View.OnClickListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {


    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }


    /**
     * Read from the "arg" extra; when true, refreshData waits before loading and requests the plan
     * without an id.
     */
    var isCreatePlan = false;


    private lateinit var loadPageHolder: LoadPageHolder

    var yearMonth: String? = null

    /**
     * Last Gantt data received, kept so the full-screen button can hand it to PlanGanntActivity.
     */
    var ganntData: ArrayList<PlanGanttChartBean>? = null

    var detailBean: StudyPlanDetailBean? = null

    var planID: String? = null

    companion object {
        private var testCount = 0
        fun getTestCount() = testCount
        fun setTestCount(count: Int) {
            testCount = count
        }
    }

    /**
     * Shared by several methods, so each user clears it first; otherwise earlier text would be
     * left at the front of the result.
     */
    val sb = StringBuilder()
    override fun initData() {
        super.initData()
        // The holder shows LOADING from refreshData, then SUCCESS or ERROR from the observers in
        // bindEvent.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)

        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setOnYearChangeListener(this)

        calendar_view.setOnMonthChangeListener(this)

        // Limits the calendar to 2020-01-01 through 2022-12-31; clicks outside this range go to
        // onCalendarOutOfRange, which does nothing.
        calendar_view.setRange(
            2020, 1, 1,
            2022, 12, 31
        );
        calendar_view.scrollToCurrent()
        calendar_view.setLastMonthViewSelectDayIgnoreCurrent()
        isCreatePlan = intent.getBooleanExtra("arg", false)
        planID = intent.getStringExtra("arg1")
        refreshData()

    }


    override fun bindEvent() {
        super.bindEvent()
        tv_create_plan.setOnClickListener(this)
        tv_show_plan_item.setOnClickListener(this)
        tv_pre_month.setOnClickListener(this)
        tv_next_month.setOnClickListener(this)
        tv_full_screen.setOnClickListener(this)
        classWorkViewModel.errorLiveData.observe(this, Observer {
            // Only errors of type "getStudyPlan" switch to the error page; failed month or chart
            // requests leave the page as it is.
            if ("getStudyPlan" == it.type) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
        })



        classWorkViewModel.getPlanDetailLiveData().observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            detailBean = it
            // A null plan shows the empty layout and makes no chart or calendar request.
            if (detailBean == null) {
                ll_empty_plan.visibility = View.VISIBLE
                sv_study.visibility = View.GONE
            } else {
                ll_empty_plan.visibility = View.GONE
                sv_study.visibility = View.VISIBLE
                fillData()
                classWorkViewModel.getStudyPlanGanttChart(detailBean?.planID)
                // Loads the marks for the month the calendar is showing now; later months come
                // from onMonthChange.
                getPlanCalendar(calendar_view.curYear, calendar_view.curMonth)
            }
        })

        classWorkViewModel.getPlanStatusLiveData().observe(this, Observer {
            fillCalendarData(it)
        })

        classWorkViewModel.getGanntChartLiveData().observe(this, Observer {
            // The chart is requested only from the detail observer after detailBean is set, which
            // these non-null assertions rely on.
            plan_gannt.setStartDate(detailBean!!.startTime)
            plan_gannt.setEndDate(detailBean!!.endTime)
            plan_gannt.setData(it)
            ganntData = it
            ll_gannt_legend.visibility = View.VISIBLE
        })

    }




    fun fillData() {
        sb.clear()
        val bean: StudyPlanDetailBean
        if (null == detailBean) {
            return
        }
        bean = detailBean!!

        // Days left is totalDay minus progressDay, e.g. 30 and 12 give "18天".
        sb.append(bean.totalDay - bean.progressDay).append("天")
        tv_left_day.text = sb.toString()
        sb.clear()
        sb.append(formatDate(bean.startTime)).append("--")
                .append(formatDate(bean.endTime))
        tv_date_start_end.text = sb.toString()
        sb.clear()
        // Any abnormal day switches the text to the error color and a message that gives the
        // abnormal count; otherwise it says the plan is going well.
        if (bean.errorDay > 0) {
            tv_plan_desc.setTextColor(resources.getColor(R.color.paper_error))
            sb.append("截止今天，您已完成").append(bean.progressDay).append("天学习,")
                    .append("其中").append(bean.errorDay).append("天计划异常")
        } else {
            tv_plan_desc.setTextColor(resources.getColor(R.color.paper_correct))
            sb.append("截止今天，您已完成").append(bean.progressDay).append("天学习,")
                    .append("计划顺利进行中")
        }
        tv_plan_desc.setText(sb.toString())
    }

    fun formatDate(date: String?): String? {
        // A null or empty input is returned unchanged.
        if (TextUtils.isEmpty(date)) {
            return date
        }
        var result: String? = date
        try {
            // Expects a text like "2021-03-05" and gives "2021年03月05日"; if the text is shorter
            // than 10 characters, subSequence throws and the original string is returned.
            result = StringBuilder().append(date!!.subSequence(0, 4)).append("年").append(date.subSequence(5, 7)).append("月").append(date.subSequence(8, 10)).append("日").toString()
        } catch (e: Exception) {

        }
        return result
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        if (isCreatePlan) {
            // With a new plan, the request runs 1500 ms later through the app handler and carries
            // no plan id; if that handler is null, nothing is requested and the page stays
            // LOADING.
            HlsApp.getInstance().getMHandler()?.postDelayed({ classWorkViewModel.getStudyPlan() }, 1500)
        } else {
            classWorkViewModel.getStudyPlan(planID)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_create_plan -> startActivity(
                    Intent(
                            this@StudyPlanActivity,
                            EditStudyPlanActivity::class.java
                    )
            )
            R.id.tv_show_plan_item -> {
                // The bean is passed through a static property, not the Intent, and may still be
                // null.
                PlanItemDetailActivity.detailBean = detailBean
                startActivity(Intent(this@StudyPlanActivity, PlanItemDetailActivity::class.java))
            }
            R.id.tv_full_screen -> {
                PlanGanntActivity.ganntData = ganntData
                startActivity(Intent(this@StudyPlanActivity, PlanGanntActivity::class.java))
            }
            R.id.tv_pre_month -> calendar_view.scrollToPre(true)
            R.id.tv_next_month -> calendar_view.scrollToNext(true)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_study_plan
    }


    //按年月请求当前计划需要标记的日子数据
    fun getPlanCalendar(year: Int, month: Int) {
        // Year and month are sent as plain numbers, e.g. "2021" and "3", with no zero padding.
        classWorkViewModel.getStudyPlanByMonth(year.toString(), month.toString(), detailBean?.planID)
    }

    private fun fillCalendarData(t: ArrayList<PlanDateStatusBean>?) {
        // A null or empty list leaves the calendar's existing marks in place.
        if (!t.isNullOrEmpty()) {
            var schemeDate: HashMap<String, Calendar> = HashMap()
            val color = resources.getColor(R.color.main_green);//自定义的颜色
            val color1 = resources.getColor(R.color.color_orange)
            val color2 = resources.getColor(R.color.gray9)
            for (bean in t) {
                val dateStr = bean.recordDate
                // recordDate must have the form year-month-day with numeric parts, or toInt below
                // throws.
                val dateArray =  dateStr.split("-")

                var scheme: String
                var dateColor: Int
                when (bean.status) {
                    0 -> {
                        scheme ="未完成"
                        dateColor = color1
                    }
                    1 -> {
                        scheme = "已完成"
                        dateColor = color
                    }
                    else -> {
                        // Status 2 counts as in progress only on today's date; any other status,
                        // or status 2 on another day, is shown as not started.
                        if(bean.status == 2 && TimeUtil.getyMdForamtStr(System.currentTimeMillis())==bean.recordDate){
                            scheme="进行中"
                            dateColor = color2
                        }else{
                            scheme="未开始"
                            dateColor = color2
                        }
                    }
                }
                val calendar: Calendar = getSchemeCalendar(dateArray.get(0).toInt(), dateArray.get(1).toInt(), dateArray.get(2).toInt(), dateColor, scheme)
                // Keyed by the Calendar's string form, so two records for the same day keep only
                // the later one.
                schemeDate[calendar.toString()] = calendar
            }
            calendar_view.setSchemeDate(schemeDate)
        }

    }


    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }


    override fun onCalendarOutOfRange(calendar: Calendar?) {
//不可范围内的日历被点击时的事件回调.
    }

    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        //日历被选择的时候的回调事件。isClick 是否点击
        if (isClick) {
            // "完成" occurs in both "已完成" (completed) and "未完成" (not completed), so either opens the
            // daily detail; in-progress and not-started days do nothing.
            if (calendar.scheme?.contains("完成") == true) {
                sb.clear()
                sb.append(calendar.year).append("-")
                val month = calendar.month
                // Month and day are zero-padded, so 2021, 3 and 5 give "2021-03-05".
                if (month < 10) {
                    sb.append(0)
                }
                sb.append(month).append("-")
                val day = calendar.day
                if (day < 10) {
                    sb.append(0)
                }
                sb.append(day)
                val intent = Intent(this@StudyPlanActivity, PlanDailyDetailActivity::class.java)
                intent.putExtra("arg", sb.toString())
                intent.putExtra("arg1", detailBean?.planID)
                startActivity(intent)
            }
        }

    }

    override fun onYearChange(year: Int) {

    }

    override fun onMonthChange(year: Int, month: Int) {
        sb.clear()
        // The title is not padded, e.g. "2021年3月", while yearMonth below becomes "2021-03".
        sb.append(year).append("年").append(month).append("月")
        tv_year_month.setText(sb.toString())
        sb.clear()
        sb.append(year).append("-")
        if (month < 10) {
            sb.append(0)
        }
        sb.append(month)
        yearMonth = sb.toString()

        // Without a network, only a toast is shown and no marks are requested for the new month;
        // with a network, marks are requested only once a plan has been loaded.
        if (NetworkUtil.isNetworkAvailable()) {
            if (detailBean != null)
                getPlanCalendar(year, month)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }


}

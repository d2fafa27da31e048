/*
 * Shows a day-by-day list of live classes under a month/week calendar whose days are marked with
 * per-day live status. Selecting a day stores it in mDate and reqBean.liveDate and reloads the
 * list through StudyViewModel. The LiveData observers fill the shared datas list and cache each
 * month's status map in statusMap, keyed by "yyyy-MM". Month status requests are held back until a
 * delayed handler message sets canGetStatus. After each month is fetched, its neighbouring months
 * follow one second later. Item taps open the live room, the course catalog, the chat record or a
 * replay.
 */
package com.dallalor.zenratia.ui.study.live

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.StudyItemBean
import com.dallalor.zenratia.entity.LivePlaybackBean
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.live.record.LiveChatListActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.CalendarViewUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class LiveCourseListActivity : AppBaseActivity(), CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener,
    CalendarView.OnWeekChangeListener {

    lateinit var adapter: LiveCourseAdapter
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Delivers the one-shot MSG_WHAT_STATUS that opens the status gate; onDestroy clears it,
     * together with the delayed neighbour-month runnables posted on it.
     */
    var mHandler: Handler? = null
    private val studyViewModel by lazy { ViewModelProvider(this).get(StudyViewModel::class.java) }

    /**
     * Last month requested while canGetStatus was false; the handler message replays that request
     * once the gate opens.
     */
    var curMonth = 0
    var curYear = 0
    /**
     * Stays false for the first 1500 ms, so month changes fired while the calendar is being set up
     * only record curYear/curMonth instead of requesting status.
     */
    var canGetStatus = false

    override fun initView() {
        super.initView()
        findViewById<TitleBar>(R.id.titlebar).tv_right.apply {
            visibility = View.VISIBLE
            text = "直播统计"
        }

        // Starts on the server's current day, not the device clock; every later request date and
        // the year/month title derive from this string.
        mDate = TimeUtil.getyMdForamtStr(AppUtil.serverTime)

        findViewById<CalendarView>(R.id.calendar_view).apply {
            setOnMonthChangeListener(this@LiveCourseListActivity)
            setOnWeekChangeListener(this@LiveCourseListActivity)
            // Marks the initial selected day before the select listener is attached.
            LiveUtil.setSchemeSelectDate(this, schemeDateMap, mDate)
            setOnCalendarSelectListener(this@LiveCourseListActivity)
            setSelectDefaultMode()
        }

        val ymdInfo = TimeUtil.getYMDInfo(mDate)
        // The allowed range is from 1 January 2023 to 31 December of the year after mDate's year;
        // a failure here is swallowed and leaves the calendar's own range.
        try {
        findViewById<CalendarView>(R.id.calendar_view)
            .setRange(2023, 1, 1, ymdInfo.year + 1, 12, 31)
        }
        catch(e:Exception){}

        // sb is one shared buffer, reset before each use; here it builds a title such as
        // "2024年5月".
        sb.setLength(0)
        sb.append(ymdInfo.year).append("年").append(ymdInfo.month).append("月")
        findViewById<TextView>(R.id.tv_year_month).text = sb.toString()
        findViewById<CalendarView>(R.id.calendar_view).setWeeColor(
            resources.getColor(R.color.real_white),
            resources.getColor(R.color.real_gray3))
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_WHAT_STATUS) {
                    canGetStatus = true
                    getDayWorkStatus(curYear, curMonth, true)
                }
            }
        }
        // After the delay, the handler runs getDayWorkStatus for whatever month was recorded while
        // the gate was closed, and that run also schedules its neighbouring months.
        mHandler!!.sendEmptyMessageDelayed(MSG_WHAT_STATUS, 1500)
    }

    override fun initData() {
        super.initData()

        // Only page 1 is ever requested; the list observer marks the list as having no more data
        // after every load.
        reqBean.size = 20
        reqBean.page = 1
        reqBean.state = null
        reqBean.liveDate = mDate

        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(true)

        adapter = LiveCourseAdapter(this)
        // The adapter and the activity share the same datas list, so clearing or filling datas and
        // then notifying is all that updates the rows.
        adapter.data = datas
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Load-more starts off and is enabled only after a non-empty result; selectDate turns it
        // off again.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TitleBar>(R.id.titlebar).tv_right.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_expand).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pre_calendar).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_next_calendar).setOnClickListener(this)

        adapter.setOnItemClickListener { _, _, i ->
            clickItem(adapter.getItem(i))
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            clickItemChild(adapter.getItem(position), view)
        }
        // Child clicks are delivered only for these four views, each handled in clickItemChild.
        adapter.addChildClickViewIds(R.id.tv_course_name, R.id.iv_refresh, R.id.tv_chat_number,R.id.tv_live_btn)

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshData()
        }

        // Moves the calendar to the starting day after the listeners from initView are in place.
        val ymdInfo = TimeUtil.getYMDInfo(mDate)
        findViewById<CalendarView>(R.id.calendar_view)
            .scrollToCalendar(ymdInfo.year, ymdInfo.month, ymdInfo.day)
        // Errors arrive tagged with the request name: a list error shows the empty/error page only
        // when no rows are shown yet, and a replay error just closes the progress dialog.
        studyViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getLiveList" -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    if (datas.isEmpty()) {
                        showEmptyOrError(loadPageHolder, it)
                    } else {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    }
                }
                "getLivePlaybackList" -> {
                    dismissProgressDialog()
                }
            }
        }
        // A non-empty map of day keys to status is cached under its month and then drawn as day
        // marks on the calendar.
        studyViewModel.daysLiveStatusLiveData.observe(this) {
            if (it != null && !it.isEmpty()) {
                //按月份缓存每日状态
                try {
                    // The month key is the first seven characters of any day key, which must match
                    // the "yyyy-MM" key that getDayWorkStatus looks up.
                    val monthKey = it.keys.first().substring(0,7)
                    statusMap[monthKey] = it
                }catch (e:Exception){e.printStackTrace()}

                LiveUtil.setSchemeStatusDate(findViewById(R.id.calendar_view), schemeDateMap, it, mDate)
            }
        }
        // Each result replaces the whole list; a null or empty result gives the empty page.
        studyViewModel.livesLiveData.observe(this) {
            datas.clear()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (it?.data != null && !it.data.isEmpty()) {
                datas.addAll(it.data)
            }
            if (datas.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            }
            adapter.notifyDataSetChanged()
            // Always set, since all rows for a day come in one request.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
        }
        // Reached after clickItemChild requested the replay list for an item that had none loaded;
        // plays or offers the list it returns.
        studyViewModel.livePlaybackLiveData.observe(this) {
            dismissProgressDialog()
            showDialogOrPlay(it)
        }
    }

    /**
     * The dialog passes back the index of the chosen replay within liveBean.playbackList.
     */
    private fun showPlaybackDialog(liveBean: ClassLiveBean) {
        LivePlaybackDialog(mThis, liveBean.playbackList) {
            gotoPlayback(liveBean, liveBean.playbackList[it])
        }.show()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_right ->{
                startActivity(Intent(this, LiveCourseStatisticsActivity::class.java))
            }
            R.id.ll_expand -> {
                CalendarViewUtil.toggleCalendarView(
                    findViewById(R.id.calendar_view),
                    findViewById(R.id.iv_expand),
                    findViewById(R.id.iv_pre_calendar),
                    findViewById(R.id.iv_next_calendar)
                )
            }
            R.id.iv_pre_calendar ->{
                findViewById<CalendarView>(R.id.calendar_view).scrollToPre(true)
            }
            R.id.iv_next_calendar ->{
                findViewById<CalendarView>(R.id.calendar_view).scrollToNext(true)
            }
        }
    }

    val reqBean = RequestClassLiveBean()
    val datas = arrayListOf<ClassLiveBean>()
    /**
     * Tapping a row only acts while the class is live (status 1); other statuses are left to the
     * child buttons.
     */
    fun clickItem(item: ClassLiveBean) {
        //1:上课中 2：即将开始 3：已上课 4：已取消 5：未开始
        when (item.liveStatus) {
            1 -> {
                gotoLive(item)
            }
        }
    }

    fun clickItemChild(item: ClassLiveBean, view: View) {
        //1:上课中 2：即将开始 3：已上课 4：已取消 5：未开始
        when (view.id) {
            R.id.iv_refresh -> {
                studyViewModel.refreshLiveCustomer(this, item.liveID)
            }
            R.id.tv_course_name -> {
                // A product with a spec opens its study catalog; without a spec it opens the
                // product detail page, still passing the empty or null spec ID.
                if (!item.prodID.isNullOrEmpty()) {
                    if (!item.prodSpecsID.isNullOrEmpty()) {
                        val param = ProdStudyInfo().apply {
                            prodID = item.prodID
                            specID = item.prodSpecsID
                        }
                        StudyCatalogActivity.start(mThis, false, param)
                    } else {
                        ProductDetailActivity.start(mThis, item.prodID, item.prodSpecsID)
                    }
                }
            }
            R.id.tv_live_btn -> {
                when (item.liveStatus) {
                    1 -> {
                        gotoLive(item)
                    }
                    // A finished class (status 3) with recorded replays either fetches its replay
                    // list, whose result arrives in livePlaybackLiveData, or uses the list already
                    // on the item.
                    3 -> {
                        if (item.liveVideoBackNum > 0) {
                            if (item.playbackList.isNullOrEmpty()) {
                                showProgressDialog()
                                studyViewModel.getLivePlaybackList(item)
                            } else {
                                showDialogOrPlay(item)
                            }
                        }
                    }
                }
            }
            R.id.tv_chat_number -> {
                // The chat record is opened only when the class had at least one interaction.
                if (item.interactionTotal > 0) {
                    LiveChatListActivity.start(this, item.liveID, item.liveName,item.prodID,item.prodSpecsID,item.prodName)
                }
            }
        }
    }

    /**
     * One replay plays straight away; two or more open a chooser dialog; none does nothing.
     */
    fun showDialogOrPlay(liveBean: ClassLiveBean) {
        if (liveBean.playbackList.isNullOrEmpty())
            return
        if (liveBean.playbackList.size > 1) {
            showPlaybackDialog(liveBean)
        } else {
            gotoPlayback(liveBean, liveBean.playbackList[0])
        }
    }

    fun gotoPlayback(liveBean: ClassLiveBean, playBackBean: LivePlaybackBean) {
        // The product IDs are written onto the replay bean itself, because gotoPolyvPlayback reads
        // them from it.
        playBackBean.prodSpecsID = liveBean.prodSpecsID
        playBackBean.prodBasicID = liveBean.prodID
        if (gotoPolyvPlayback(playBackBean))
            return
        // Fallback when the replay ID has no usable dash-separated form: opens the replay through
        // the study screen as the last study record of the product.
        val prodBean = StudyBean().apply {
            prodID = liveBean.prodID
            prodDetailID = liveBean.prodSpecsID
        }
        val lastStudyRecord = StudyItemBean().apply {
            contentType = "6"
            prodContentID = playBackBean.videoID
            videoID = playBackBean.videotargetID
            prodContentName = playBackBean.videoName
        }
        prodBean.lastStudyRecord = lastStudyRecord
        AppUtil.gotoStudy(mThis, prodBean, lastStudyRecord)
    }

    /**
     * Always closes picture-in-picture first, even when it then returns false and the caller falls
     * back to the study screen.
     */
    fun gotoPolyvPlayback(item: LivePlaybackBean): Boolean {
        AppUtil.finishPicInPic()
        if (item.videotargetID.isNullOrEmpty() || !item.videotargetID.contains("-")) {
            return false
        }
        // The last two dash-separated parts are passed on; for example "x-a-b" yields "a" and "b",
        // and "a-b" yields the same two.
        val list = item.videotargetID.trim().split("-")
        if (list.isEmpty() || list.size <= 1)
            return false
        val  size = list.size
        AppUtil.gotoPolyvLiveback(mThis,list[size-2], list[size-1],null,item.videoID.toString(),item.prodBasicID,item.prodSpecsID,item.problemStatus,item.videoName)
        return true
    }

    fun gotoLive(item: ClassLiveBean) {
        // Copies the product, spec, live, name and channel IDs the live room needs.
        val liveInfo = LiveParamInfo()
        liveInfo.prodID = item.prodID
        liveInfo.specID = item.prodSpecsID
        liveInfo.liveID = item.liveID
        liveInfo.liveName = item.liveName
        liveInfo.channelID = item.channelID
        AppUtil.startLiveRoom(mThis, liveInfo)
    }

    override fun refreshData() {
        super.refreshData()
        // Shows the loading page before each request; the observers replace it with success, empty
        // or error.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.getLiveList(reqBean)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_live_course_list
    }

    override fun onDestroy() {
        mHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }


    var mDate = ""
    /**
     * Re-selecting the current day does nothing; a new day clears the rows at once, so stale rows
     * are never shown under it, and then reloads.
     */
    private fun selectDate(date: String) {
        if (mDate != date) {
            mDate = date
            datas.clear()
            adapter.notifyDataSetChanged()
            reqBean.liveDate = mDate
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
            refreshData()
        }
    }
    val sb = StringBuilder()
    /**
     * Holds the calendar mark for each day, shared by the selection and status drawing in
     * LiveUtil.
     */
    val schemeDateMap = HashMap<String, Calendar>()
    /**
     * Cache of month status maps keyed by "yyyy-MM", filled only when a response arrives, so a
     * month still in flight can be requested again.
     */
    val statusMap = HashMap<String, java.util.HashMap<String,WorkStatusBean>?>()
    //获取一个月内每天的状态
    private fun getDayWorkStatus(year: Int, month: Int,loadAdjoin:Boolean) {
        // While the gate is closed the latest month is only remembered; only the last one before
        // the gate opens gets replayed.
        if(!canGetStatus){
            curYear = year
            curMonth= month
            return
        }
        val cld = java.util.Calendar.getInstance()
        // Sets year, zero-based month and day 1, so getActualMaximum below gives that month's
        // length.
        cld[year, month - 1] = 1
        sb.setLength(0)
        sb.append(year).append("-")
        if (month < 10) {
            sb.append("0")
        }
        sb.append(month)
        // A month already cached is not requested again, but its neighbours can still be scheduled
        // below.
        if (statusMap[sb.toString()].isNullOrEmpty()) {
            sb.append("-")
            val monthPrefix = sb.toString()
            sb.append("01")
            val start = sb.toString()
            sb.setLength(0)
            sb.append(monthPrefix)
            // For example year 2024, month 2 gives key "2024-02", start "2024-02-01" and end
            // "2024-02-29"; the day count is always 28 or more, so no zero padding is needed.
            val endDay = cld.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
            sb.append(endDay)
            val end = sb.toString()
            studyViewModel.getDayLiveStatus(start, end)
        }
        // Neighbour loads pass false, so loading one month fetches at most the two next to it and
        // never chains further.
        if(loadAdjoin){
            mHandler?.postDelayed({getAdjoinWorkStatus(year,month)},1000)
        }
    }
    //加载相邻月份状态
    private fun getAdjoinWorkStatus(year: Int, month: Int){
        // Wraps across years: 2024-01 gives 2023-12 and 2024-02, and 2024-12 gives 2024-11 and
        // 2025-01.
        var preYear = year
        var preMonth = month
        var nextYear = year
        val nextMonth : Int
        if(month == 1){
            preMonth = 12
            preYear -= 1
        }
        else{
            preMonth -= 1
        }
        if(month == 12){
            nextYear += 1
            nextMonth = 1
        }
        else{
            nextMonth = month + 1
        }
        getDayWorkStatus(preYear,preMonth,false)
        getDayWorkStatus(nextYear,nextMonth,false)
    }
    ///////////////////calendar//////////////////////////
    //触发相应的操作时调用
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        // Only user taps are handled; programmatic selection while scrolling is ignored.
        if (isClick) {
            val scheme = calendar.scheme
            if(!StringUtil.isEmpty(scheme))
                // A day marked "没任务" cannot be selected at all, before any network check.
                if(scheme.contains("没任务"))
                    return
            if (NetworkUtil.isNetworkAvailable()) {
                // A day with no mark means its month has no status yet, so the status is requested
                // again alongside the list.
                if (scheme.isNullOrEmpty())
                    getDayWorkStatus(calendar.year, calendar.month,true) //如果状态没有，就去重新获取状态
                selectDate(CalendarViewUtil.fromCalendarToMyDay(calendar))
                // Redraws the selection mark for the new mDate using the shared day-mark map.
                LiveUtil.setSchemeSelectDate(
                    findViewById(R.id.calendar_view), schemeDateMap, mDate)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    //滑动年月切换，更新标题和状态
    override fun onMonthChange(year: Int, month: Int) {
        // Rebuilds the title, for example "2024年5月", in the shared buffer and passes it to the
        // TextView.
        sb.setLength(0)
        sb.append(year).apply { append("年") }.append(month).apply { append("月") }
        findViewById<TextView>(R.id.tv_year_month).setText(sb)
        // Also requests the shown month's status and, one second later, its neighbours; while the
        // gate is closed this only records the month.
        getDayWorkStatus(year, month,true) //切换月状态获取 包括相邻月
        // Refreshes the previous and next arrow buttons after the calendar moves to a new month.
        CalendarViewUtil.updateSwitchView(
            findViewById(R.id.calendar_view),
            findViewById(R.id.iv_pre_calendar),
            findViewById(R.id.iv_next_calendar)
        )
    }

    override fun onWeekChange(weekCalendars: MutableList<Calendar>?) {
        // Week scrolling in the collapsed calendar needs the same arrow refresh as a month change.
        CalendarViewUtil.updateSwitchView(
            findViewById(R.id.calendar_view),
            findViewById(R.id.iv_pre_calendar),
            findViewById(R.id.iv_next_calendar)
        )
    }

    /**
     * Message code checked by the handler created in initView.
     */
    val MSG_WHAT_STATUS = 1
}

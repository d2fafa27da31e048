/*
 * Shows one homework group. It loads the group detail, then shows a calendar limited to the
 * group's days and a pager with one page per homework for the selected date. Control flows from
 * initData to refreshData, which requests the detail; its observer calls fillData, and fillData
 * requests the list and the day status. The list observer caches each result and calls
 * fillFragment to build the pages. Calendar clicks go through selectDate, which reuses a cached
 * list or requests a new one. mDate, subWorkID, fragmentList and the caches are shared state among
 * these methods.
 */
package com.dallalor.zenratia.ui.homework.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.HomeWorkGroupEntity
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.ui.EmptyFragment
import com.dallalor.zenratia.ui.homework.HomeWorkUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.CalendarViewUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.util.TxtStyleBean
import com.dallalor.zenratia.viewmodel.HomeWorkViewModel
import kotlinx.android.synthetic.main.activity_home_work_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 作业详情页面
 */
class HomeWorkDetailActivity : AppBaseActivity(),
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnMonthChangeListener,
    CalendarView.OnWeekChangeListener{


    companion object{
        /**
         * The three values are stored under "arg", "arg1" and "arg2", and initData reads them back
         * with !!, so none may be null. NEW_TASK is added because Android needs it when an
         * activity is started from a context that is not an Activity.
         */
        fun start(context: Context, groupID:String, date:String, subWorkID:String){
            val intent = Intent(context, HomeWorkDetailActivity::class.java)
            intent.putExtra("arg", groupID)
            intent.putExtra("arg1", date)
            intent.putExtra("arg2", subWorkID)
            if(context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    lateinit var groupID:String
    /**
     * The selected date string. It starts as the intent date, fillData replaces it with the first
     * group day when it is not one of the group's days, and selectDate updates it on each accepted
     * click.
     */
    var mDate = ""
    /**
     * Chooses the page fillFragment opens first. updateSubWorkInfo overwrites it on every page
     * change, so a rebuilt date keeps the last viewed homework open if that homework is still in
     * the list.
     */
    lateinit var subWorkID:String
    /**
     * Lazy, so the ViewModel is created on first use and scoped to this activity.
     */
    private val homeWorkViewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }

    /**
     * Holds the fragments currently given to the pager adapter. clearFragment must empty it before
     * any rebuild.
     */
    val fragmentList = ArrayList<Fragment>()
    /**
     * Stays null until the group detail arrives. refreshData uses the null to choose between
     * fetching the detail and fetching only the list and status.
     */
    var homeWorkGroupEntity:HomeWorkGroupEntity? = null
    /**
     * Backs the current pages. updateSubWorkInfo indexes it by pager position.
     */
    var mHomeworkList:ArrayList<HomeWorkDetailBean>? = null
    lateinit var loadPageHolder: LoadPageHolder

    /**
     * Reused for the class line and the year/month header, so each user resets its length to 0
     * first.
     */
    val sb = StringBuilder()

    val schemeDateMap = HashMap<String, Calendar>()

    //存储某天的作业完成状态
    var statusMap: HashMap<String, WorkStatusBean>? = null

    //某天对应的作业列表map
    val dateHomeworkListMap = HashMap<String, ArrayList<HomeWorkDetailBean>>()


    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_home_work_detail
    }

    override fun initView() {
        super.initView()
        // Only pull-to-refresh is used; load-more is turned off.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_group_container)
    }


    override fun initData() {
        super.initData()
        groupID = intent.getStringExtra("arg")!!
        mDate = intent.getStringExtra("arg1")!!
        subWorkID = intent.getStringExtra("arg2")!!
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setSelectDefaultMode()
        calendar_view.setWeeColor(resources.getColor(R.color.real_white), resources.getColor(R.color.real_gray3))
        // groupID and mDate must be set before this first call. Because homeWorkGroupEntity is
        // still null here, the call fetches the group detail.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        calendar_view.setOnMonthChangeListener(this)
        calendar_view.setOnWeekChangeListener(this)
        ll_expand.setOnClickListener(this)
        iv_pre_calendar.setOnClickListener(this)
        iv_next_calendar.setOnClickListener(this)
        tv_close_tips.setOnClickListener(this)
        // Without a network no request is made, and the refresh spinner is ended through
        // delayFinishRefresh.
        refresh_layout.setOnRefreshListener {
            if(NetworkUtil.isNetworkAvailable()){
                refreshData()
            }else{
                delayFinishRefresh(refresh_layout)
            }
        }

        view_pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Updates the deadline text, the tip banner and subWorkID for the page the user swiped
            // to.
            override fun onPageSelected(position: Int) {
                updateSubWorkInfo(position)
            }
        })

        // Errors are routed by their type string. A detail failure shows the error state on
        // loadPageHolder. A list failure replaces the pages with an empty page that carries the
        // error.
        homeWorkViewModel.errorLiveData.observe(this){
            when(it.type){
                "getHomeworkGroupDetail" ->{
                    refresh_layout.finishRefresh()
                    showEmptyOrError(loadPageHolder, it)
                }
                "getHomeworkList" ->{
                    refresh_layout.finishRefresh()
                    dismissProgressDialog()
                    createEmptyFragment(it)
                }
            }
        }

        // The detail arrives once and triggers fillData, which starts the list and status
        // requests.
        homeWorkViewModel.homeworkGroupDetailLiveData.observe(this){
            loadPageHolder.setBackgroundClickEnable(true)
            homeWorkGroupEntity = it
            fillData()
        }

        // Results are cached under it.type, while selectDate looks them up by date, so a cache hit
        // needs the type to equal the date string. An empty result also removes any stale entry
        // before the empty page is shown.
        homeWorkViewModel.homeWorkListLiveData.observe(this){
            loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
            refresh_layout.finishRefresh()
            dismissProgressDialog()
            if(it.data.isNullOrEmpty()){
                ToastUtil.showToastShort("当前日期没有作业")
                dateHomeworkListMap.remove(it.type)
                createEmptyFragment()
            } else{
                dateHomeworkListMap[it.type] = it.data
                fillFragment(it.data)
            }
        }


        // Null or empty status is ignored and the previous statusMap is kept. onCalendarSelect
        // asks again while statusMap is still empty.
        homeWorkViewModel.workGroupStatusLiveData.observe(this){
            if(!it.isNullOrEmpty()){
                statusMap = it
                HomeWorkUtil.setSchemeStatusDate(calendar_view, schemeDateMap, it, mDate)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.ll_expand->{
                CalendarViewUtil.toggleCalendarView(calendar_view, iv_expand, iv_pre_calendar, iv_next_calendar)
            }
            R.id.iv_pre_calendar->{
                calendar_view.scrollToPre(true)
            }
            R.id.iv_next_calendar->{
                calendar_view.scrollToNext(true)
            }
            R.id.tv_close_tips->{
                // Stored so that updateSubWorkInfo keeps the tip hidden on later pages and later
                // launches.
                SharePreferencesUtil.saveBoolean("exercise_work_tip_close",true)
                ll_tips.visibility = View.GONE
            }
        }
    }

    /**
     * Once the detail is loaded, a refresh reloads only the list and status for mDate; the group
     * detail itself is not requested again.
     */
    override fun refreshData() {
        super.refreshData()
        if(homeWorkGroupEntity == null){
            loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
            homeWorkViewModel.getHomeworkGroupDetail(groupID)
        }else{
            getHomeworkList()
            getDayStatus()
        }

    }

    private fun fillData(){
        homeWorkGroupEntity!!.let {
            val highList = ArrayList<TxtStyleBean>()
            // Each subject name becomes a highlighted span in the group title.
            it.subject?.forEach { subjectItem->
                val bean = TxtStyleBean(subjectItem.name, Color.parseColor("#EA9B49"))
                highList.add(bean)
            }
            StyleUtil.setHomeWorkTitle(tv_group_name, it.name, highList)
            sb.setLength(0)
            sb.append("班级: ")
            // Non-empty class names are joined with a trailing comma. The deleteCharAt below drops
            // the last comma, so classes A and B give "班级: A,B".
            for(classItem in it.classArr){
                if(classItem.className?.isNotEmpty() == true){
                    sb.append(classItem.className).append(",")
                }
            }
            sb.deleteCharAt(sb.length - 1)
            tv_class_name.text = sb.toString()

            tv_day_time.text = "作业归属日期:${mDate}"

            // With no days, the range setup and the list request are skipped, and only an empty
            // page is shown.
            if(it.dayArr.isNullOrEmpty()){
                loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
                refresh_layout.finishRefresh()
                createEmptyFragment()
                return
            }
            // The first and last entries become the calendar range, which assumes dayArr is in
            // ascending order. A parse failure leaves the range unchanged.
            val startDay = it.dayArr[0]
            val endDay = it.dayArr.last()
            try {
                val startTime = TimeUtil.getYMDInfo(startDay)
                val endTime = TimeUtil.getYMDInfo(endDay)
                calendar_view.setRange(startTime.year, startTime.month, startTime.day,
                    endTime.year, endTime.month, endTime.day)
            }catch (e: Exception){
                e.printStackTrace()
            }
            //是否存在当前mDate
            val index = it.dayArr.indexOf(mDate)
            // An intent date that is not among the group's days falls back to the first day.
            if(index < 0){//不存在
                LogUtil.writeDebug("日期不存在")
                mDate = it.dayArr[0]
            }
            val time = TimeUtil.getYMDInfo(mDate)
            calendar_view.scrollToCalendar(time.year, time.month, time.day)
            sb.setLength(0)
            sb.append(time.year).append("年").append(time.month).append("月")
            tv_year_month.text = sb
            // The order matters: the list request uses the possibly corrected mDate, and the
            // selection marker is drawn on that same day.
            getHomeworkList()
            HomeWorkUtil.setSchemeSelectDate(calendar_view, schemeDateMap, mDate)
            getDayStatus()
        }
    }

    private fun fillFragment(homeworkList:ArrayList<HomeWorkDetailBean>){
        mHomeworkList = homeworkList
        psts.visibility = View.VISIBLE
        clearFragment()
        val titleList = ArrayList<String>()
        var position = 0
        homeworkList.forEachIndexed { index, homeWorkDetailBean ->
            val aheadStatus = homeWorkGroupEntity!!.aheadStatus
            homeWorkDetailBean.aheadStatus = aheadStatus
            var title = homeWorkDetailBean.title
            // Empty titles become "作业:" plus the 1-based index, so the third item reads "作业:3".
            // Titles longer than 10 characters are cut to 10 plus "...".
            if(title.isNullOrEmpty()){
                title = "作业:${index + 1}"
            }else if(title.length > 10){
                title = "${title.substring(0, 10)}..."
            }
            titleList.add(title)
            // workType 1 gets a detail page and 2 a paper page; any other value gets a placeholder
            // page.
            when(homeWorkDetailBean.workType){
                1 ->{
                    val fragment = HomeWorkDetailFragment()
                    fragment.homeworkDetailInfo = homeWorkDetailBean
                    fragmentList.add(fragment)
                }
                2 ->{
                    val fragment = HomeWorkPaperFragment()
                    fragment.homeworkDetailInfo = homeWorkDetailBean
                    fragmentList.add(fragment)

                }
                else ->{
                    val fragment = EmptyFragment()
                    fragment.setEmptyText("该作业不支持显示")
                    fragmentList.add(fragment)
                }
            }

            // The last bean whose ID matches subWorkID decides the opening page; with no match it
            // stays 0.
            if(homeWorkDetailBean.ID == subWorkID){
                position = index
            }
        }

        val pagerAdapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
        pagerAdapter.setPageTitles(titleList)
        view_pager.adapter = pagerAdapter
        // Keeps the selected tab about two fifths from the left; a 1080 px wide screen gives 432
        // px.
        psts.setScrollOffset(resources.displayMetrics.widthPixels * 2/5)
        psts.setViewPager(view_pager)
        view_pager.currentItem = position
        // Called directly so the header matches the opening page even when no page-change callback
        // fires.
        updateSubWorkInfo(position)
        // Sized so every homework page stays alive while the user swipes.
        view_pager.offscreenPageLimit = fragmentList.size - 1
    }

    /**
     * errorBean is null when the date has no homework and non-null when the list request failed.
     * The tab strip is hidden because there is only one page.
     */
    private fun createEmptyFragment(errorBean: LiveDataErrorBean? = null){
        psts.visibility = View.GONE
        clearFragment()
        val fragment = EmptyFragment()
        fragment.errorBean = errorBean
        fragmentList.add(fragment)
        val pagerAdapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
        view_pager.adapter = pagerAdapter
    }

    private fun clearFragment(){
        if(fragmentList.isNotEmpty()){
            // The old fragments are removed synchronously, allowing state loss, so the new adapter
            // does not pick them up again from the fragment manager.
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentList.forEach {
                fragmentTransaction.remove(it)
            }
            fragmentTransaction.commitNowAllowingStateLoss()
            fragmentList.clear()
            view_pager.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 选择日期
     */
    private fun selectDate(date:String){
        // Clicking the current date does nothing. A cached date is rebuilt with no request;
        // otherwise the pages are cleared and the progress dialog stays up until the list observer
        // or the error observer dismisses it.
        if(mDate != date){
            mDate = date
            val newList = dateHomeworkListMap[date]
            if(newList == null){
                clearFragment()
                showProgressDialog()
                getHomeworkList()
            }else{
                fillFragment(newList)
            }

        }
    }

    private fun getHomeworkList(){
        // The header date is updated before the request so it names the date being loaded.
        tv_day_time.text = "作业归属日期:${mDate}"
        homeWorkViewModel.getHomeworkList(groupID, mDate, null, 1, null)
    }

    private fun getDayStatus(){
        homeWorkViewModel.getWorkGroupStatus(groupID)
    }


    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        // Only user clicks are handled; selections made from code, such as scrollToCalendar, are
        // ignored.
        if(isClick){
            if(NetworkUtil.isNetworkAvailable()){
                //解析日历日期
                val date = CalendarViewUtil.fromCalendarToMyDay(calendar)
                //判断某天是否有作业
                var hasDay = false
                val dayArr = homeWorkGroupEntity?.dayArr
                if(!dayArr.isNullOrEmpty() && dayArr.contains(date)){
                    hasDay = true
                }
                //判断某天是标记为是否没任务
                var isNoTask = false
                val scheme = calendar.scheme
                // A day whose marker text contains "没任务" is not selectable, even when it is one of
                // the group's days.
                if(!StringUtil.isEmpty(scheme) && scheme.contains("没任务")){
                    isNoTask = true
                }
                if(hasDay && !isNoTask){
                    selectDate(date)
                    HomeWorkUtil.setSchemeSelectDate(calendar_view, schemeDateMap, mDate)
                }
                // Day status is requested again only while none has been received.
                if(statusMap.isNullOrEmpty()){
                    getDayStatus()
                }
            }else{
                ToastUtil.showNetUnAvailableToast()
            }

        }
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    override fun onMonthChange(year: Int, month: Int) {
        sb.setLength(0)
        // The header is rebuilt as year, "年", month, "月".
        sb.append(year).append("年").append(month).append("月")
        tv_year_month.text = sb
        // Enables or disables the previous and next arrows for the new page.
        CalendarViewUtil.updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar)
    }

    override fun onWeekChange(weekCalendars: MutableList<Calendar>?) {
        CalendarViewUtil.updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar)
    }

    fun updateSubWorkInfo(position:Int){
        try {
            // A null list or an out-of-range position is caught, and the header is left unchanged.
            val bean = mHomeworkList?.get(position)
            if(bean != null){
                subWorkID = bean.ID
                //提交截止时间
                if(!bean.submitEndAt.isNullOrEmpty()){
                    tv_end_time.text = "提交截止时间:${bean.submitEndAt}"
                }else{
                    tv_end_time.text = "提交截止时间:不限"
                }
                //提醒
                if(bean.workType == 2 && bean.seeAnalyzeStatus == 2
                    && !SharePreferencesUtil.getBoolean("exercise_work_tip_close")){
                    ll_tips.visibility = View.VISIBLE
                }else{
                    ll_tips.visibility = View.GONE
                }
            }
        }catch (e:Exception){

        }
    }

    private  fun updateLayout(){
        // On the pad layout, the calendar container is as wide as the screen minus the margin on
        // both sides.
        if(AppUtil.isFitPadUI()){
            val layoutParams = ll_calendar_container.layoutParams
            val screenW = HlsApp.getInstance().screenWidth - resources.getDimensionPixelSize(R.dimen.activity_vertical_margin) *2
            layoutParams.width = screenW
        }
    }


    /**
     * Runs on the main thread. After a homework is submitted, the day status is fetched again so
     * the calendar markers update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity){
        when(event.key){
            "homework_submit", "homework_submit_exercise" -> getDayStatus()
        }
    }



}

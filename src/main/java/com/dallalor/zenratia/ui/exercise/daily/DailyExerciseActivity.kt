/*
 * Shows the daily exercise for one date: a calendar picks the date, that date's questions load
 * into a tabbed pager with one DailyExerciseFragment per subject, and a logged-in user's saved
 * answers are merged in. A load starts in refreshData or selectDate, returns through
 * eBankViewModel's intro LiveData into fillData, and then triggers reqExerciseCard; the card
 * observer copies matching answers onto each entry and refreshes the fragments. Submitting needs a
 * flowID, so a submit tap without one asks paperViewModel for it, and that observer stores it and
 * calls submit. mDate is the shared key that late replies are checked against, and checkSubmit
 * keeps the bottom bar in step with the current page.
 */
package com.dallalor.zenratia.ui.exercise.daily

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.DailyExerciseEntity
import com.dallalor.zenratia.entity.ExerciseCardEntity
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.paper.main.PaperShareDialog
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.CalendarViewUtil
import com.dallalor.zenratia.util.TextImgUrlUtils
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ExerciseViewModel
import com.dallalor.zenratia.viewmodel.PaperViewModel
import kotlinx.android.synthetic.main.activity_daily_exercise.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyExerciseActivity : AppBaseActivity(), CalendarView.OnCalendarSelectListener,
    CalendarView.OnMonthChangeListener, CalendarView.OnWeekChangeListener,
    CalendarView.OnViewChangeListener {
    /**
     * The three view models are created lazily on first use and scoped to this activity through
     * ViewModelProvider(this).
     */
    private val exerciseViewModel by lazy { ViewModelProvider(this).get(ExerciseViewModel::class.java) }
    private val eBankViewModel by lazy { ViewModelProvider(this).get(EBankViewModel::class.java) }
    private val paperViewModel by lazy { ViewModelProvider(this).get(PaperViewModel::class.java) }

    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Passed as the studyType argument when the exercise card is requested.
     */
    val studyType = "6" //每日一练studyType为6
    /**
     * Current date as a dash-separated year-month-day string, split into three ints by
     * setSchemeSelectDate; intro and card replies whose date differs from it are dropped.
     */
    var mDate = ""
    /**
     * Entries for the current date in pager order; an index here matches both
     * view_pager.currentItem and fragmentList. Null until loaded and again after clearData.
     */
    var exerciseDatas: ArrayList<DailyExerciseEntity>? = null

    override fun getLayoutResId(): Int = R.layout.activity_daily_exercise

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true//自定义状态栏样式
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initData() {
        super.initData()
        // Wraps rl_container to switch between loading, success and empty or error states.
        loadPageHolder = LoadPageHolder(rl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        // The starting date is today by AppUtil.serverTime, which also bounds the calendar range
        // and the future-date check.
        val todayLong = AppUtil.serverTime
        mDate = TimeUtil.getyMdForamtStr(todayLong)
        setSchemeSelectDate()
        mArea = HlsApp.areaID
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setSelectDefaultMode()
        // Selectable days run from the fixed start in this call up to today; if mDate cannot be
        // parsed, the exception is printed and setRange is not applied.
        try {
            val ymdInfo = TimeUtil.getYMDInfo(mDate)
            calendar_view.setRange(
                2024, 9, 1,
                ymdInfo.year, ymdInfo.month, ymdInfo.day
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Calendar.MONTH is zero-based, hence the +1: a MONTH of 0 shows as "1月".
        val calendar = java.util.Calendar.getInstance()
        calendar.timeInMillis = todayLong
        sb.setLength(0)
        sb.append(calendar.get(java.util.Calendar.YEAR)).append("年")
            .append(calendar.get(java.util.Calendar.MONTH) + 1).append("月")
        tv_year_month.text = sb

        calendar_view.setWeeColor(
            resources.getColor(R.color.real_white),
            resources.getColor(R.color.real_gray3)
        )
        // 通过反射调整日历星期栏分隔线的高度
        try {
            // Reads the private mWeekLine field of CalendarView and sets its height to 1dp; if the
            // field is missing or is not a View, nothing changes and the exception is swallowed.
            val forName = Class.forName("com.haibin.calendarview.CalendarView")
            val fieldLine = forName.getDeclaredField("mWeekLine")
            fieldLine.isAccessible = true
            val obj = fieldLine[calendar_view]
            var mLineView: View? = null
            if (obj is View) {
                mLineView = obj
            }
            mLineView?.let {
                val params = it.layoutParams
                params.height = UIUtil.dp2px(mThis, 1f)
                it.layoutParams = params
            }
        } catch (e: Exception) {
        }
        // Starts the first intro load; refreshData also puts the page into the loading state.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        ll_expand.setOnClickListener(this)
        iv_share_exercise.setOnClickListener(this)
        iv_pre_calendar.setOnClickListener(this)
        iv_next_calendar.setOnClickListener(this)
        calendar_view.setOnMonthChangeListener(this)
        calendar_view.setOnWeekChangeListener(this)
        calendar_view.setOnViewChangeListener(this)

        // mDate must already hold a parseable date here, as set in initData, or getYMDInfo fails.
        val ymdInfo = TimeUtil.getYMDInfo(mDate)
        calendar_view.scrollToCalendar(ymdInfo.year, ymdInfo.month, ymdInfo.day)
        // Each page change restarts the answer timer that submit turns into period, and
        // re-evaluates the bottom bar for the new page.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                doPaperStartTime = AppUtil.serverTime
                checkSubmit()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
        // The error type tells which request failed: a failed submit closes the progress dialog,
        // and a failed card fetch still marks the card request as finished.
        exerciseViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "submitDailyExerciseAnswer" -> dismissProgressDialog()
                "getExerciseCard" -> reqExerciseCardEnd = true
            }
        }
        eBankViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getDailyExerciseIntro" -> showEmptyOrError(loadPageHolder, it)
            }
        }
        // Stale or empty results are ignored: if the user switches dates before the first reply
        // arrives, that reply's it[0].date no longer equals mDate and is dropped. The card is
        // requested only after a matching intro, so answers always have entries to merge into.
        eBankViewModel.dailyExercisesIntroLiveData.observe(this) {//DailyExerciseEntity
            if (it == null || it.isEmpty() || it[0].date != mDate)
                return@observe
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            fillData(it)
            reqExerciseCard()
        }
        // Answers are matched to entries by questionID == exerciseID and written both to the entry
        // and to its question, which is the copy checkSubmit reads.
        exerciseViewModel.exerciseCardLiveData.observe(this) {
            reqExerciseCardEnd = true
            if (mDate != it?.date)
                return@observe
            mExerciseCard = it
            exerciseDatas?.forEach { daily ->
                mExerciseCard?.answer?.forEach { answer ->
                    if (daily.questionID == answer.exerciseID) {
                        daily.answer = answer
                        daily.question?.answer = answer
                    }
                }
            }
            checkSubmit()
            fragmentList.forEach { fragment ->
                (fragment as? DailyExerciseFragment)?.updateAnswer()
            }
        }
        // isSubmitSuccess makes onDestroy broadcast a change; the bar and every fragment are
        // refreshed after the dialog closes.
        exerciseViewModel.commitDailyExerciseLiveData.observe(this) {
            isSubmitSuccess = true
            ToastUtil.showToastShort("提交成功")
            dismissProgressDialog()
            checkSubmit()
            fragmentList.forEach { fragment ->
                (fragment as? DailyExerciseFragment)?.updateAnswer()
            }
        }
        paperViewModel.errorLiveData.observe(this) {
            if ("getStudyFlowID" == it?.type) {
                dismissProgressDialog()
            }
        }
        // A flow ID is requested only from a submit tap, so its arrival continues straight into
        // submit.
        paperViewModel.studyFlowIDLiveData.observe(this) {
            flowID = it
            submit()
        }
    }

    var mArea = ""
    var flowID: String? = null
    /**
     * Server time at which the current page was shown; reset in fillData and on each page change.
     */
    private var doPaperStartTime = 0L

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        getDailyExercise()
    }

    /**
     * Requests the intro for mArea and mDate; the reply comes back through
     * dailyExercisesIntroLiveData.
     */
    fun getDailyExercise() {
        eBankViewModel.getDailyExerciseIntro(mArea, mDate)
    }

    var mExerciseCard: ExerciseCardEntity? = null
    /**
     * Set true when a card reply or card error arrives, and reset to false in selectDate.
     */
    var reqExerciseCardEnd = false
    /**
     * Guests get no card request, so mExerciseCard stays null, which checkSubmit allows when
     * loginState is false.
     */
    fun reqExerciseCard() {
        if (loginState) {
            exerciseViewModel.getExerciseCard(mArea, studyType, null, null, mDate)
        }
    }

    /**
     * Old DailyExerciseFragment instances are removed synchronously before new ones are built, so
     * the FragmentManager keeps none from the previous date; commitNowAllowingStateLoss also runs
     * after state is saved. Each entry gets one fragment and its subjectName as the tab title.
     */
    private fun fillData(datas: ArrayList<DailyExerciseEntity>) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments?.forEach { fragment ->
            if (fragment is DailyExerciseFragment)
                fragmentTransaction.remove(fragment)
        }
        fragmentTransaction.commitNowAllowingStateLoss()
        exerciseDatas = datas
        fragmentList.clear()
        val titles = arrayListOf<String>()
        datas.forEach {
            val name = it.subjectName
            titles.add(name)
            val fragment = DailyExerciseFragment()
            fragment.mDailyExercise = it
            fragmentList.add(fragment)
        }
        val adapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
        adapter.setPageTitles(titles)
        view_pager.adapter = adapter
        val windowWidth = resources.displayMetrics.widthPixels
        // Keeps the selected tab about two fifths across the screen, for example 432px on a
        // display 1080px wide.
        psts.setScrollOffset(windowWidth * 2 / 5)
        psts.setViewPager(view_pager)
        checkSubmit()
        doPaperStartTime = AppUtil.serverTime
        // Keeps every page attached so updateAnswer reaches all of them: four subjects give a
        // limit of 3. With one subject the value is 0, which ViewPager raises to its minimum of 1.
        view_pager.offscreenPageLimit = fragmentList.size - 1
    }

    /**
     * Reselecting the current date does nothing. A new date clears flowID, so the next submit
     * fetches a fresh one for the new date's card.
     */
    private fun selectDate(date: String) {
        if (mDate != date) {
            mDate = date
            flowID = null
            clearData()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            getDailyExercise()
            reqExerciseCardEnd = false
        }
    }

    /**
     * Removes fragments the same way fillData does, then detaches the adapter and hides the bottom
     * bar until checkSubmit shows it for the new date.
     */
    private fun clearData() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments?.forEach { fragment ->
            if (fragment is DailyExerciseFragment)
                fragmentTransaction.remove(fragment)
        }
        fragmentTransaction.commitNowAllowingStateLoss()
        view_pager.adapter?.notifyDataSetChanged()
        exerciseDatas = null
        mExerciseCard = null
        view_pager.adapter = null
        fragmentList.clear()
        ll_bottom.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {//返回按钮
                onBackPressed()
            }
            R.id.ll_expand -> {
                if (calendar_layout.isExpand) {
                    calendar_layout.shrink(100)
                } else {
                    calendar_layout.expand(100)
                }
            }
            R.id.iv_pre_calendar -> {
                calendar_view.scrollToPre(true)
            }
            R.id.iv_next_calendar -> {
                calendar_view.scrollToNext(true)
            }
            R.id.iv_share_exercise -> {
                share()
            }
            // No network shows a toast; a guest is sent to WeChat login; without a flowID, a
            // missing card is fetched and the user asked to wait, else a flow ID is requested with
            // type "8" and its observer calls submit; with a flowID, submit runs directly.
            R.id.tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (loginState) {
                        if (flowID == null || flowID!!.isEmpty()) {
                            if (mExerciseCard == null) {
                                reqExerciseCard()
                                ToastUtil.showToastShort("正在获取信息，请稍后...")
                            } else {
                                paperViewModel.getStudyFlowID(mExerciseCard!!.paperID, "8")
                            }
                        } else
                            submit()
                    } else {
                        LoginByWechatActivity.start(mThis)
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    /**
     * Shares the question on the current page; storeTopicID falls back to the question ID when
     * empty, and the stem HTML is split into text and images for the dialog.
     */
    private fun share() {
        if (NetworkUtil.isNetworkAvailable()) {
            if (exerciseDatas == null) {
                finish()
                return
            }
            val currentItem = view_pager.currentItem
            val paperQuestion = exerciseDatas!![currentItem]
            val mQuestion = paperQuestion.question ?: return
            val questionID = mQuestion.ID
            var storeTopicID = mQuestion.storeTopicID
            if (StringUtil.isEmpty(storeTopicID)) {
                storeTopicID = questionID
            }
            val textAndImgsByHtml =
                TextImgUrlUtils.getTextAndImgsByHtml(mQuestion.stem, null)
            val shareDialog = PaperShareDialog(
                mThis, questionID,
                storeTopicID,
                textAndImgsByHtml
            )
            shareDialog.show()
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * Grades and sends only the answer on the current page. A missing card, or one for another
     * date, triggers a new card request instead of sending.
     */
    private fun submit() {
        if (NetworkUtil.isNetworkAvailable()) {
            if (exerciseDatas == null) {
                finish()
                return
            }
            val currentItem = view_pager.currentItem
            val paperQuestion = exerciseDatas!![currentItem]
            val mQuestion = paperQuestion.question ?: return
            if (mExerciseCard == null || mDate != mExerciseCard?.date) {
                reqExerciseCard()
                ToastUtil.showToastShort("正在获取数据，请稍等...")
                return
            }
            // Checked options are recorded by index: checks on options 0 and 2 give userAnswer
            // ["0","2"] and answer1 [0,2]. The answer counts as right only if its size equals
            // reference's and ListUtil.isEqualsContent agrees.
            val options = mQuestion.options
            val userAnswer = arrayListOf<String>()
            val answerTemp = arrayListOf<Int>()
            for (i in options.indices) {
                if (options[i].check) {
                    userAnswer.add("$i")
                    answerTemp.add(i)
                }
            }
            val isRight = userAnswer.size == mQuestion.reference.size
                    && ListUtil.isEqualsContent(userAnswer, mQuestion.reference)
            showProgressDialog()
            val paperAnswerBean = PaperAnswerBean()
            paperAnswerBean.exerciseID = paperQuestion.questionID
            paperAnswerBean.answerStatus = if (isRight) 1 else 0
            paperAnswerBean.answer1 = answerTemp
            paperAnswerBean.type = 1
            // paperFlowID is stored on the card as text and converted to Int here.
            paperAnswerBean.paperFlowID = mExerciseCard!!.paperFlowID.toInt()
            paperAnswerBean.flowID = flowID
            paperAnswerBean.subjectID = mQuestion.subjectID
            // 作答用时（秒），限制在1秒到3600秒之间
            var time = (AppUtil.serverTime - doPaperStartTime) / 1000
            if (time < 1)
                time = 1
            else if (time > 3600)
                time = 3600
            paperAnswerBean.period = time.toInt()
            exerciseViewModel.submitDailyExerciseAnswer(paperQuestion, paperAnswerBean)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * Returns early while pages are not built or while a logged-in user's card has not arrived,
     * leaving the bar as it was. Otherwise the bar is hidden once the question has a non-empty
     * saved answer1, and submit is enabled only while at least one option is checked.
     */
    fun checkSubmit() {
        val currentItem = view_pager.currentItem
        if (fragmentList.size <= currentItem)
            return
        val paperQuestion = exerciseDatas!![currentItem]
        val mQuestion = paperQuestion.question ?: return
        if (loginState && mExerciseCard == null)
            return
        val options = mQuestion.options
        val answer = mQuestion.answer
        var isSelected = false
        if (answer != null && answer.answer1 != null && answer.answer1.isNotEmpty()) {
            ll_bottom.visibility = View.GONE
        } else {
            ll_bottom.visibility = View.VISIBLE
        }
        for (option in options) {
            if (option.check) {
                isSelected = true
                break
            }
        }
        tv_submit.isEnabled = isSelected
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if (event.key == "login_success") {
            //登录成功重新请求数据
            reqExerciseCard()
        }
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    /**
     * Only taps are handled. A day whose getTimeFromyMd value is later than the current server
     * time is rejected with a toast; otherwise the date loads and its mark moves.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        if (isClick) {
            val serverTime = AppUtil.serverTime
            val myDay = CalendarViewUtil.fromCalendarToMyDay(calendar)
            if (TimeUtil.getTimeFromyMd(myDay) > serverTime) {
                ToastUtil.showToastShort("不能选择大于今天的日期")
                return
            }
            selectDate(myDay)
            setSchemeSelectDate()
        }
    }

    /**
     * Holds a single entry, the selected date, keyed by Calendar.toString(); setSchemeSelectDate
     * clears it before each use.
     */
    val schemeDateMap = HashMap<String, Calendar>()
    /**
     * mDate must split on "-" into exactly three numeric parts, read in year, month, day order;
     * anything else throws here.
     */
    private fun setSchemeSelectDate() {
        val todayTime = "selected"
        val calendar = Calendar()
        val timeSplit = mDate.split("-")
        calendar.year = timeSplit[0].toInt()
        calendar.month = timeSplit[1].toInt()
        calendar.day = timeSplit[2].toInt()
        schemeDateMap.clear()
        calendar.scheme = todayTime
        schemeDateMap[calendar.toString()] = calendar
        calendar_view.setSchemeDate(schemeDateMap)
    }

    private fun setCalendarView(date: String) {
        val timeSplit = date.split("-")
        calendar_view.scrollToCalendar(
            timeSplit[0].toInt(),
            timeSplit[1].toInt(), timeSplit[2].toInt()
        )
    }

    val fragmentList = arrayListOf<Fragment>()
    /**
     * Rewrites the year-month header and updates which switch arrows apply to the new month.
     */
    override fun onMonthChange(year: Int, month: Int) {
        sb.setLength(0)
        sb.append(year).append("年").append(month).append("月")
        tv_year_month.text = sb
        CalendarViewUtil
            .updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar)
    }

    override fun onWeekChange(weekCalendars: MutableList<Calendar>?) {
        CalendarViewUtil
            .updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar)
    }

    /**
     * The icon shows whether the calendar is in month or week view, and the arrows are updated for
     * that mode.
     */
    override fun onViewChange(isMonthView: Boolean) {
        if (isMonthView) {
            iv_expand.setImageResource(R.drawable.icon_collapse_less)
        } else {
            iv_expand.setImageResource(R.drawable.icon_expand_more)
        }
        CalendarViewUtil
            .updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar, isMonthView)
    }

    /**
     * One shared builder for the header text, cleared with setLength(0) before each use.
     */
    val sb = StringBuilder()
    var isSubmitSuccess = false
    /**
     * The event is posted after super.onDestroy, and only if at least one submit succeeded during
     * this activity's lifetime.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isSubmitSuccess) {
            //提交过答案则通知每日一练已变更
            EventBus.getDefault().post(EventEntity("exercise_daily_change", null))
        }
    }
}

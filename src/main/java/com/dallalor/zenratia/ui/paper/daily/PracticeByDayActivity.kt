/*
 * Shows the daily practice questions for one area and date as pager pages, one per question, and
 * submits the answer on the page in view. initData sets the area from the saved location and the
 * date to today, then refreshData asks for the area list if it has none, and the area observer in
 * turn asks for the exercises. The exercise observer builds one DailyPaperFragment per item and
 * binds them to the pager. Changing area or date clears the pages and asks again, and checkSubmit
 * updates the submit button from whichever page is current.
 */
package com.dallalor.zenratia.ui.paper.daily

import android.app.DatePickerDialog
import android.util.DisplayMetrics
import android.view.View
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DailyExerciseBean
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_practice_byday.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PracticeByDayActivity : BaseActivity(), View.OnClickListener {

    /**
     * The saved location, matched as a substring against area names when the area list arrives.
     */
    private lateinit var location: String
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Null until the first area response; whether it is empty decides if refreshData and the title
     * tap ask for areas again.
     */
    var areaList: ArrayList<String>? = null
    var areaMap: HashMap<String, String>? = null

    /**
     * mArea and mDate are the current query keys passed to getDailyExercise and
     * commitDailyExercise.
     */
    var mArea: String = ""
    var mDate: String = ""

    lateinit var areaAdapter: DailyAreaAdapter


    private val paperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_practice_byday
    }

    override fun initData() {
        super.initData()
        // Must exist before refreshData, which sets the LOADING state on it.
        loadPageHolder = LoadPageHolder(rl_container, arrayOf())
        location = SharePreferencesUtil.getString("location", "全国")
        mArea = location
        tv_title_province.text = mArea
        // Today is formatted by the same TimeUtil call used for dates picked in the dialog, so
        // selectDate compares strings in one format.
        mDate = TimeUtil.getyMdForamtStr(System.currentTimeMillis())
        tv_date.text = mDate

        areaAdapter = DailyAreaAdapter()
        rv_area.adapter = areaAdapter
        rv_area.layoutManager = GridLayoutManager(mThis, 3)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        iv_calendar.setOnClickListener(this)
        ll_date.setOnClickListener(this)
        tv_title_province.setOnClickListener(this)
        fl_area_select.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Each newly shown page gets its own submit-button state.
            override fun onPageSelected(position: Int) {
                checkSubmit()
            }

        })

        areaAdapter.setOnItemClickListener { adapter, view, position ->
            selectArea(areaAdapter.getItem(position))
        }

        // The value names the request that failed: an area failure still loads exercises for the
        // current mArea, an exercise failure shows EMPTY when the network is up and ERROR when it
        // is not, and a commit failure only hides the progress dialog.
        paperViewModel.errorLiveData.observe(this, Observer {
            if (it == "getPracticeDailyArea") {
                paperViewModel.getDailyExercise(mArea, mDate)
            }else if(it == "getDailyExercise"){
                if (NetworkUtil.isNetworkAvailable()){
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }else{
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
            }else if (it == "commitDailyExercise"){
                dismissProgressDialog()
            }
        })

        paperViewModel.practiceAreaLiveData.observe(this, Observer {
            areaMap = it
            // Clearing and then creating when null covers both the first and any later area
            // response.
            areaList?.clear()
            if (areaList == null) {
                areaList = arrayListOf()
            }
            // Every area name is listed; any name containing location becomes mArea, and if
            // several match, the one iterated last wins.
            for (entry in it) {//取对应当前地址的区域和对应的区域编号
                val key = entry.key
                val value = entry.value
                if (value.indexOf(location) >= 0) {
                    mArea = value
                }
                areaList!!.add(value)
            }
            tv_title_province.text = mArea
            // The exercise request comes only after mArea may have been replaced by the matching
            // area name.
            paperViewModel.getDailyExercise(mArea, mDate)
            if(areaList?.isNotEmpty() == true){
                areaAdapter.data = areaList!!
            }
        })

        paperViewModel.dailyExercisesLiveData.observe(this, Observer {
            // The exercise response sets SUCCESS before the pages are built.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            fillData(it)
        })

        paperViewModel.commitDailyExerciseLiveData.observe(this, Observer {
            ToastUtil.showToastShort("提交成功")
            dismissProgressDialog()
            checkSubmit()
        })
    }

    /**
     * Shows LOADING, then loads exercises directly once areas are known, or loads areas first and
     * lets their observer load the exercises.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        if (areaList?.isNotEmpty() == true) {
            paperViewModel.getDailyExercise(mArea, mDate)
        } else {
            paperViewModel.getPracticeDailyArea()
        }
    }


    /**
     * exerciseDatas and fragments run in parallel, so a pager position indexes both in submit and
     * checkSubmit.
     */
    var exerciseDatas: ArrayList<DailyExerciseBean>? = null
    val fragments = ArrayList<Fragment>()


    /**
     * Each bean becomes a page titled by its classification, with a new pager adapter every time.
     */
    private fun fillData(datas: ArrayList<DailyExerciseBean>) {
        exerciseDatas = datas
        val titles = ArrayList<String>()
        fragments.clear()
        datas.forEach {
            titles.add(it.classification)
            val dailyPaperFragment = DailyPaperFragment()
            dailyPaperFragment.mPaper = it
            fragments.add(dailyPaperFragment)
        }
        val adapter = CommonFragmentPagerAdapter(fragments, supportFragmentManager)
        adapter.pageTitles = titles
        view_pager.adapter = adapter
        val dm: DisplayMetrics = resources.displayMetrics
        val screenWidth: Int = dm.widthPixels
        // The tab strip scrolls the selected tab to two fifths of the screen width, e.g. 432 px on
        // a 1080 px wide screen.
        psts.setScrollOffset(screenWidth * 2 / 5)
        psts.setViewPager(view_pager)


        checkSubmit()
    }

    /**
     * Reloads only when the area really changes, but closes the area panel either way.
     */
    private fun selectArea(area: String) {
        if (mArea != area) {
            mArea = area
            tv_title_province.text = mArea
            clearData()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            paperViewModel.getDailyExercise(mArea, mDate)
        }
        fl_area_select.visibility = View.GONE
    }

    /**
     * Same as selectArea for the date; an unchanged date triggers no reload.
     */
    private fun selectDate(date: String) {
        if (mDate != date) {
            mDate = date
            tv_date.text = mDate
            clearData()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            paperViewModel.getDailyExercise(mArea, mDate)
        }
    }

    /**
     * Removes the old pages from the fragment manager in one transaction committed at once, then
     * detaches the adapter and empties both lists before the next fillData.
     */
    private fun clearData() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragments.forEach {
            fragmentTransaction.remove(it)
        }
        fragmentTransaction.commitNowAllowingStateLoss()

        val adapter = view_pager.adapter
        adapter?.notifyDataSetChanged()
        exerciseDatas = null
        view_pager.adapter = null
        fragments.clear()
    }

    /**
     * The back and submit ids come from the core module's R, the others from this module's R.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.dallalor.core.R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_calendar, R.id.ll_date -> {
                fl_area_select.visibility = View.GONE
                showDateDialog()
            }
            // Opens the panel with the current area marked only if it is closed and areas are
            // loaded; otherwise it asks for areas again, which also reloads the exercises.
            R.id.tv_title_province -> {
                if (areaList?.isNotEmpty() == true) {
                    if (fl_area_select.visibility == View.GONE) {
                        areaAdapter.setArea(mArea)
                        areaAdapter.notifyDataSetChanged()
                        fl_area_select.visibility = View.VISIBLE
                    }
                } else {
                    paperViewModel.getPracticeDailyArea()
                }
            }
            // A tap on the panel's own background closes it.
            R.id.fl_area_select -> {
                fl_area_select.visibility = View.GONE
            }
            com.dallalor.core.R.id.tv_submit -> {
                submit()
            }
        }
    }


    private fun showDateDialog() {
        val calendar = Calendar.getInstance()
        val startDateSet = DatePickerDialog(
            this,
            R.style.MyDatePickerDialogTheme,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                    val curTime = System.currentTimeMillis()
                    // The earliest allowed instant is the first second of the day three months
                    // before now.
                    val firstTime = TimeUtil.getFirstSecondInDay(TimeUtil.addMonth(curTime, -3))

                    val ca = Calendar.getInstance(Locale.getDefault())
                    ca.timeInMillis = curTime
                    // Sets year, month and day but keeps the current time of day, so picking today
                    // gives exactly curTime and passes the "not later than now" check.
                    ca[year, month] = day
                    val time = ca.timeInMillis
                    if (time > curTime) {
                        ToastUtil.showToastShort("不能选择大于今天的日期!")
                    } else if (time < firstTime) {
                        ToastUtil.showToastShort("只能查看最近三个月的数据!")
                    } else {
                        val dateStr: String = TimeUtil.getyMdForamtStr(time)
                        selectDate(dateStr)
                    }
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        startDateSet.show()
    }


    /**
     * Works on the current page only and needs the network; otherwise it just shows a toast.
     */
    private fun submit() {
        if (NetworkUtil.isNetworkAvailable()) {
            val index = view_pager.currentItem
            val e = exerciseDatas!![index]

            var isWrongAns = false
            val fragment : DailyPaperFragment = fragments[index] as DailyPaperFragment
            val record = StringBuilder()
            val options = fragment.options
            val checkOption = ArrayList<Int>()
            // Checked option indexes become a comma list, e.g. options 0 and 2 give "0,2," before
            // trimming.
            options.forEachIndexed { optionIndex, answerOptionBean ->
                if (answerOptionBean.check){//选中
                    record.append(optionIndex).append(",")
                    checkOption.add(optionIndex)
                }
            }
            // Drops the trailing comma, so "0,2," becomes "0,2".
            record.replace(record.length - 1, record.length, "")
            // Type 2 is judged as a set: the same count and every chosen index among the standard
            // answers, in any order; other types compare the record string with
            // question_standard_answer.
            if (e.question.question_types == 2) {
                if (checkOption.size == e.standardAnsList.size) {
                    if (!e.standardAnsList.containsAll(checkOption)) {
                        isWrongAns = true
                    }
                } else {
                    isWrongAns = true
                }
            } else {
                val recordStr = record.toString()
                if (recordStr != e.question.question_standard_answer) {
                    isWrongAns = true
                }
            }
            // Sent as "2" for wrong and "1" for right.
            val isRight = if (isWrongAns) "2" else "1"
            // Hidden again by the commit success observer or the commitDailyExercise error.
            showProgressDialog()
            paperViewModel.commitDailyExercise(mDate,e,isRight,record.toString())
        }else{
            ToastUtil.showNetUnAvailableToast()
        }
    }


    /**
     * Back closes the area panel first and leaves the screen only when it is already closed.
     */
    override fun onBackPressed() {
        if (fl_area_select.visibility == View.VISIBLE) {
            fl_area_select.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hides submit on pages whose paper already holds user answers, and enables it only while at
     * least one option is checked.
     */
    private fun checkSubmit(){
        val index = view_pager.currentItem
        val fragment = fragments[index] as DailyPaperFragment
        if (fragment.mPaper.userAnsList?.isNotEmpty() == true){//已做题目
            tv_submit.visibility = View.GONE
        }else{
            tv_submit.visibility = View.VISIBLE
        }
        var isChecked = false
        for (option in fragment.options) {
            if (option.check){
                isChecked = true
                break
            }
        }
        tv_submit.isEnabled = isChecked
    }

    /**
     * Runs on the main thread; only the "daily_answer_option" key rechecks the submit button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity){
        if (event.key == "daily_answer_option"){
            checkSubmit()
        }
    }
}

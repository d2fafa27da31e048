/*
 * Shows the mistake-collection home screen: counts for today, for all mistakes and for practiced
 * items, a switch with two option rows backed by saved preferences, and one pager tab per subject.
 * Loading runs as a chain. refreshData asks the view model for statistics. The statistics
 * observer, or its error branch, then requests the subject list, and a non-empty list rebuilds the
 * pager through fillData. Saving options and clearing go to the view model, and results return
 * through LiveData observers or an EventBus event that reloads settings from preferences. curIndex
 * carries the selected tab across a delayed reload.
 */
package com.dallalor.zenratia.ui.exercise.mistake

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.ExerciseSubjectInfo
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ExerciseViewModel

import kotlinx.android.synthetic.main.activity_exercise_mistake_index.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExerciseMistakeIndexActivity : AppBaseActivity(){
    /**
     * Created lazily on first use and scoped to this activity through ViewModelProvider(this), so
     * every observer below shares one instance.
     */
    private val exerciseViewModel by lazy { ViewModelProvider(this).get(ExerciseViewModel::class.java) }
    /**
     * Assigned in initData, so refreshData, which uses it, must not run before initData.
     */
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Tab to restore on the next fillData. It is saved only when an answer-change event arrives
     * while tabs are shown. A value of 0 never causes a jump, because the pager already starts
     * there.
     */
    var curIndex=0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base onCreate runs.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }
    override fun initData() {
        super.initData()
        titlebar.setTitleBgColor(Color.TRANSPARENT)
        refresh_layout.setEnableLoadMore(false)//禁用上拉加载
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        iv_do_mistake_set_1.setImageResource(R.drawable.icon_duigou)
        iv_do_mistake_set_1.setImageResource(0)
        // Starts the statistics-then-subjects chain, applies saved settings to the switch and
        // option rows, then asks the view model for the mistake settings.
        refreshData()
        updateSetting()
        exerciseViewModel.getMistakesSet()
    }

    override fun bindEvent() {
        super.bindEvent()
        titlebar.tv_right.setOnClickListener(this)
        titlebar.tv_right.text="清空"
        titlebar.tv_right.visibility=View.VISIBLE
        ll_do_mistake_set_1.setOnClickListener(this)
        ll_do_mistake_set_2.setOnClickListener(this)
        vg_mistake_all.setOnClickListener(this)
        vg_mistake_today.setOnClickListener(this)
        // Toggling saves only the status, 1 for on and 2 for off, together with the stored
        // correctNumber value (default 1), so the chosen option row is kept. No progress dialog is
        // shown here.
        sb_mistake.setOnStateChangedListener(object: SwitchButton.OnStateChangedListener{
            override fun toggleToOn(view: View?) {
                ll_do_mistake_set_container.visibility = View.VISIBLE
                exerciseViewModel.saveMistakesSet(1,SharePreferencesUtil.getInteger("mistake_correctNumber",1))
            }

            override fun toggleToOff(view: View?) {
                ll_do_mistake_set_container.visibility = View.GONE
                exerciseViewModel.saveMistakesSet(2,SharePreferencesUtil.getInteger("mistake_correctNumber",1))
            }

        })

        refresh_layout.setOnRefreshListener{ refreshData() }//刷新监听

        // After a successful clear, both counters read "0" and every subject fragment is removed
        // in one synchronous commit before the tab area is hidden. The practiced count is left
        // unchanged.
        exerciseViewModel.clearMistakesLiveData.observe(this, Observer {
            tv_exercise_mistake_today.text="0"
            tv_exercise_mistake_all.text="0"
            dismissProgressDialog()

            if(ll_tabs_container.visibility == View.VISIBLE){
                val beginTransaction = supportFragmentManager.beginTransaction()
                for(f in supportFragmentManager.fragments){
                    if(f is ExerciseMistakeInfoFragment){
                        beginTransaction.remove(f)
                    }
                }
                beginTransaction.commitNowAllowingStateLoss()
                ll_tabs_container.visibility=View.GONE
            }
        })
        // A statistics failure still ends the refresh and goes on to the subject list, so tabs can
        // appear without counts. A subject-list failure hides the tabs, and a clear failure only
        // closes the progress dialog.
        exerciseViewModel.errorLiveData.observe(this, Observer {
            when (it.type) {
                "getExerciseMistakesStatistics"->{
                    refresh_layout.finishRefresh()
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    exerciseViewModel.getExerciseSubjectList()
                }
                "getExerciseSubjectList"->{
                    ll_tabs_container.visibility=View.GONE
                }
                "clearMistakeExercise"->{
                    dismissProgressDialog()
                }
            }
        })
        // The statistics may be null. Each field is read with null-safe access and passed to
        // AppUtil.formatNumStr, and the subject list is then requested.
        exerciseViewModel.mistakeStatisticsLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            refresh_layout.finishRefresh()

            tv_exercise_mistake_today.text= AppUtil.formatNumStr(it?.todayAdd)
            tv_exercise_mistake_all.text= AppUtil.formatNumStr(it?.total)
            tv_exercise_mistake_all_do.text= AppUtil.formatNumStr(it?.exerciseNumber)

            exerciseViewModel.getExerciseSubjectList()
        })
        exerciseViewModel.exerciseSubjectListLiveData.observe(this, Observer {
            // A null or empty list changes nothing, so tabs from an earlier load stay visible.
            if(it!=null && it.isNotEmpty()){
                ll_tabs_container.visibility=View.VISIBLE
                fillData(it)
            }

        })
    }

    /**
     * Rebuilds the pager from scratch each time. Old subject fragments are removed and committed
     * synchronously first, so only the new instances remain in the fragment manager.
     */
    private fun fillData(subjectInfoList:List<ExerciseSubjectInfo>) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        for(f in supportFragmentManager.fragments){
            if(f is ExerciseMistakeInfoFragment){
                beginTransaction.remove(f)
            }
        }
        beginTransaction.commitNowAllowingStateLoss()

        val list = mutableListOf<Fragment>()
        val listTitle = mutableListOf<String>()

        for(info in subjectInfoList){
            val arg= Bundle()
            arg.putString("arg", info.ID)
            val fragment= ExerciseMistakeInfoFragment()
            fragment.subjectInfo = info
            list.add(fragment)
            // Subjects without a name get a title from their ID. A missing or "0" ID becomes
            // "其他科目", and ID "12" becomes "科目-12". The name is written back into info, so the
            // fragment sees it too.
            if(info.subjectName.isNullOrEmpty()){
                if(info.subjectID.isNullOrEmpty() || info.subjectID == "0")
                    info.subjectName = "其他科目"
                else info.subjectName = "科目-${info.subjectID}"
            }
            listTitle.add(info.subjectName)
        }

        val adapter = CommonFragmentPagerAdapter(list, supportFragmentManager)
        adapter.setPageTitles(listTitle)
        view_pager.adapter = adapter
        // Screen width minus both horizontal margins. For example, 1080 px with 32 px margins
        // gives 1016, so the tab strip scroll offset is 1016*2/5 = 406 px.
        var indicateWidth = resources.displayMetrics.widthPixels - resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)*2
        psts.setScrollOffset(indicateWidth*2/5)
        psts.setViewPager(view_pager)
        // Keeps every other page alive. With 4 subjects the limit is 3, so no subject fragment is
        // destroyed while swiping.
        view_pager.offscreenPageLimit = subjectInfoList.size-1
        // Restores the saved tab only if it still exists in the new list. For example, curIndex 3
        // with 3 subjects is ignored.
        if(curIndex>0 && curIndex<listTitle.size)
            view_pager.currentItem=curIndex
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Network is checked before every action, including opening screens and showing the clear
        // dialog.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        when(v?.id){
            // Both option rows always save status 1, with value 1 or 3. The checkmark changes
            // later, when the "mistake_set_update" event reloads preferences.
            R.id.ll_do_mistake_set_1->{
                showProgressDialog()
                exerciseViewModel.saveMistakesSet(1,1)
            }
            R.id.ll_do_mistake_set_2->{
                showProgressDialog()
                exerciseViewModel.saveMistakesSet(1,3)
            }
            R.id.tv_right->{
                // Clearing runs only on the positive button. The progress dialog is closed by the
                // clear observer or its error branch.
                IDialog.getInstance().showChooseDialog(mThis, null, "清空错题集后无法恢复，确认清空吗？", true){
                    if(DialogInterface.BUTTON_POSITIVE == it){
                        showProgressDialog()
                        exerciseViewModel.clearMistakeExercise()
                    }
                }
            }
            R.id.vg_mistake_all-> {
                var bean = ExerciseMainParamBean()
                bean.serviceType = ExerciseMainParamBean.serviceTypeMistake
                ExerciseMainActivity.start(mThis, bean)
            }
            // Same as the whole-collection entry, but with today set to "1".
            R.id.vg_mistake_today-> {
                var bean = ExerciseMainParamBean()
                bean.serviceType = ExerciseMainParamBean.serviceTypeMistake
                bean.today = "1"
                ExerciseMainActivity.start(mThis, bean)
            }
        }
    }

    override fun refreshData() {
        // The loading state is cleared by the statistics observer or its error branch, and both of
        // those also end the pull refresh.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        exerciseViewModel.getExerciseMistakesStatistics()
    }

    /**
     * Reads the saved status (default 2) and correctNumber (default 1). Status 1 opens the switch
     * and shows the option rows, and any other value hides them. correctNumber 1 checks the first
     * row, and any other value checks the second.
     */
    fun updateSetting(){
        var status= SharePreferencesUtil.getInteger("mistake_status",2)
        var correctNumber= SharePreferencesUtil.getInteger("mistake_correctNumber",1)

        sb_mistake.setOpened(status==1)
        if(status==1){
            ll_do_mistake_set_container.visibility = View.VISIBLE
        }
        else{
            ll_do_mistake_set_container.visibility = View.GONE
        }

        if(correctNumber==1){
            iv_do_mistake_set_1.setImageResource(R.drawable.icon_duigou)
            iv_do_mistake_set_2.setImageResource(0)
        }
        else{
            iv_do_mistake_set_1.setImageResource(0)
            iv_do_mistake_set_2.setImageResource(R.drawable.icon_duigou)
        }
    }

    /**
     * Delivered on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "mistake_set_update" ->{
                // Closes the dialog opened by an option click, then shows the newly stored
                // settings.
                dismissProgressDialog()
                updateSetting()
            }
            "exercise_submit_answer_change" ->{
                // Remembers the tab only while tabs are shown, then reloads after one second
                // through the app handler. If that handler is null, no reload is posted.
                if(ll_tabs_container.visibility == View.VISIBLE){
                    curIndex = view_pager.currentItem
                }
                HlsApp.instance.mHandler?.postDelayed({refreshData()},1000)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exercise_mistake_index
    }
}

/*
 * Shows the signed-in user's class details and opens a feature screen for each class tile that is
 * tapped. Both initData and pull-to-refresh call refreshData, which asks ClassWorkViewModel for
 * the class info. The answer comes back through the LiveData observers registered in bindEvent. A
 * successful load is stored in classDetailBean and drawn by fillData. A failed load only ends the
 * refresh animation. Tile clicks are all handled in onClick, which checks the network before
 * starting any activity.
 */
package com.dallalor.zenratia.ui.myclass

import android.content.Intent
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassDetailBean
import com.dallalor.zenratia.ui.myclass.follow.FollowMsgListActivity
import com.dallalor.zenratia.ui.myclass.live.ClassLiveListActivity
import com.dallalor.zenratia.ui.myclass.plan.StudyPlanActivity
import com.dallalor.zenratia.ui.myclass.statistics.StudyDataActivity
import com.dallalor.zenratia.ui.myclass.widget.ClassTeacherLayout
import com.dallalor.zenratia.ui.myclass.work.MyWorkListActivity
import com.dallalor.zenratia.ui.study.statistics.StudyRecordFlowActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import android.view.View
import kotlinx.android.synthetic.main.fragment_class.*

class MyClassFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutResId() = R.layout.fragment_class
    // Created lazily on first use and scoped to this fragment, so refreshes reuse one ViewModel
    // and its observers.
    private val classWorkViewModel by lazy { ViewModelProvider(this).get(ClassWorkViewModel::class.java) }
    // Stays null until the first successful load, and fillData returns early while it is null.
    var classDetailBean: ClassDetailBean? = null
    override fun initData() {
        super.initData()
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        siv_class_statistics.setOnClickListener(this)
        siv_class_live.setOnClickListener(this)
        siv_class_plan.setOnClickListener(this)
        siv_class_mock.setOnClickListener(this)
        siv_class_work.setOnClickListener(this)
        siv_class_follow.setOnClickListener(this)
        siv_class_path.setOnClickListener(this)
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener { refreshData() }
        // An error only stops the refresh indicator, so whatever was drawn from the last
        // successful load stays on screen.
        classWorkViewModel.errorLiveData.observe(this, Observer { refresh_layout.finishRefresh() })
        classWorkViewModel.classDetailLiveData.observe(this, Observer { detail ->
            refresh_layout.finishRefresh()
            classDetailBean = detail
            fillData()
        })
    }

    fun fillData() {
        val detailBean = classDetailBean ?: return
        // The class id is written to preferences under "class_id" on every fill, not only the
        // first one.
        SharePreferencesUtil.saveString("class_id", detailBean.classID)
        tv_class_name.text = detailBean.className
        tv_class_area.text = detailBean.districtName
        tv_class_number.text = detailBean.actualNumber
        // The value is trimmed before it is cut, so surrounding spaces never count toward the 10
        // characters. A trimmed value of 10 characters or fewer is shown whole.
        var joinTime = detailBean.inputTime.trim()
        // keep only the first 10 characters (the date part)
        if (joinTime.length > 10) {
            joinTime = joinTime.substring(0, 10)
        }
        tv_join_time.text = joinTime
        tv_exam_year.text = detailBean.examYear
        // Both rows are cleared first so that each refresh replaces the teacher views instead of
        // appending duplicates.
        ll_class_manager.removeAllViews()
        ll_class_teacher.removeAllViews()
        // One params object is shared by every added view: each one is as wide as its content and
        // as tall as its row.
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // A null headmaster or teacher list adds nothing, so its row stays empty after the clear
        // above.
        detailBean.headmaster?.forEach {
            val  classTeacherLayout = ClassTeacherLayout(activity)
            classTeacherLayout.setData(it)
            ll_class_manager.addView(classTeacherLayout,layoutParams)
        }
        detailBean.teacher?.forEach {
            val classTeacherLayout = ClassTeacherLayout(activity)
            classTeacherLayout.setData(it)
            ll_class_teacher.addView(classTeacherLayout,layoutParams)
        }
    }

    // Returns nothing; the result arrives later through the classDetailLiveData observer.
    override fun refreshData() {
        super.refreshData()
        classWorkViewModel.getMyClassInfo()
    }
    val sb = StringBuilder()

    override fun onClick(v: View) {
        // When no network is available, a toast is shown and no screen is opened for any tile.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        when (v.id) {
            R.id.siv_class_statistics -> {
                startActivity(Intent(context, StudyDataActivity::class.java))
            }
            R.id.siv_class_live -> {
                startActivity(Intent(context, ClassLiveListActivity::class.java))
            }
            R.id.siv_class_plan -> {
                startActivity(Intent(context, StudyPlanActivity::class.java))
            }
            R.id.siv_class_work -> {
                startActivity(Intent(context, MyWorkListActivity::class.java))
            }
            R.id.siv_class_follow -> {
                startActivity(Intent(context, FollowMsgListActivity::class.java))
            }
            R.id.siv_class_path -> {
                //学习路径图
                startActivity(Intent(context, StudyRecordFlowActivity::class.java))
            }
        }
    }

}

/*
 * Shows a class's details and its two teacher lists, kept in sync with the activity-scoped
 * ClassWorkViewModel. The host passes in a ClassDetailInfo through setClassInfoData. refreshData
 * then requests fresh data by classID, and the classDetailInfoLiveData observer stores the result
 * and redraws it through fillData. Both fillData and refreshData do nothing until classInfo is set
 * and the view exists, so initData calls them again once the view is ready. The pull-to-refresh
 * spinner stops on new data or on an error whose type is "getClassInfo".
 */
package com.dallalor.zenratia.ui.myclass.info

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.ui.myclass.ClassTeacherAdapter
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.fragment_class_info.*

class ClassDetailInfoFragment : AppBaseFragment() {


    var classInfo: ClassDetailInfo? = null


    // Scoped to the host activity, so this fragment shares one ClassWorkViewModel instance and its
    // LiveData with anything else that uses the same activity.
    private val classWorkViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(ClassWorkViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_class_info
    }

    override fun initView() {
        super.initView()
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(false)
    }

    override fun initData() {
        super.initData()
        fillData()
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        classWorkViewModel.errorLiveData.observe(this@ClassDetailInfoFragment, Observer {
            // Errors from other requests on the shared view model are ignored, so they do not stop
            // this spinner.
            if (it.type == "getClassInfo") {
                refresh_layout.finishRefresh()
            }
        })
        classWorkViewModel.classDetailInfoLiveData.observe(this) {
            refresh_layout.finishRefresh()
            classInfo = it
            fillData()
        }
    }

    fun fillData() {
        if (classInfo != null && view != null) {
            val classInfo = classInfo!!
            tv_class_info_name.text = classInfo.className
            tv_class_info_area.text = classInfo.districtName
            // For example, actualNumber 35 shows as "35人", and a count of 3 in the two lines below
            // shows as "共3人".
            tv_class_info_student_number.text = "${classInfo.actualNumber}人"
            tv_class_info_join_date.text = classInfo.joinClassAt
            tv_class_info_exam_year.text = classInfo.examYear
            tv_class_manager_number.text = "共" + classInfo.classHeadermasterCount + "人"
            tv_class_teacher_number.text = "共" + classInfo.classTeacherCount + "人"
            rv_class_manager.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rv_class_teacher.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            val classHeadermaster = classInfo.classHeadermaster
            // An adapter is set only when its list has entries; ClassTeacherAdapter(false) is used
            // for classHeadermaster and ClassTeacherAdapter(true) for classTeacher.
            if (classHeadermaster != null && classHeadermaster.isNotEmpty()) {
                val classTeacherAdapter = ClassTeacherAdapter(false)
                classTeacherAdapter.data = classHeadermaster
                rv_class_manager.adapter = classTeacherAdapter
            }
            val classTeacher = classInfo.classTeacher
            if (classTeacher != null && classTeacher.isNotEmpty()) {
                val classTeacherAdapter = ClassTeacherAdapter(true)
                classTeacherAdapter.data = classTeacher
                rv_class_teacher.adapter = classTeacherAdapter
            }
        }
    }

    fun setClassInfoData(classInfo: ClassDetailInfo?) {
        // The inequality check stops the same info from sending a second request. When the view is
        // not yet created, both calls below return early and initData handles the work later.
        if (this.classInfo != classInfo) {
            this.classInfo = classInfo
            refreshData()
            fillData()
        }

    }

    override fun refreshData() {
        super.refreshData()
        if (classInfo == null || view == null) {
            return
        }
        classWorkViewModel.getClassInfo(classInfo!!.classID)
    }
}

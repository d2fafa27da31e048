/*
 * Lets the user pick an exam type and, for exams whose entry has isAreaDifferent set, an exam
 * region, both taken from the productFilter groups cached in NetDataManager.indexPageBean.
 * initData marks the current choices, builds both lists and calls updateView. Taps in either list
 * change only the tmp fields and the shared isSelected flags, and updateView shows or hides the
 * region grid after each exam tap. confirm checks the choices, stores any change with
 * SharePreferencesUtil, posts an EventBus event and finishes. When opened with arg1 true, confirm
 * also opens MainGroupActivity and back asks before exiting.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.product

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil

import kotlinx.android.synthetic.main.activity_exam_select.*

import org.greenrobot.eventbus.EventBus

/**
 * @Description: 切换考试类型
 */
class ExamSelectActivity : BaseActivity() {

    lateinit var mAdapterExam: ExamSelectAdapter
    lateinit var mAdapterLocation: ExamSelectAdapter
    /**
     * Exam name passed in the "arg" extra; confirm compares it with tmpExamName to detect a
     * change.
     */
    var examName: String? = null
    /**
     * The tmp fields hold the pending selection, which only confirm writes back.
     */
    var tmpExamID: String? = null
    var tmpExamName: String? = null
    /**
     * Exam entry last matched by updateView; its isAreaDifferent decides whether the region grid
     * is shown.
     */
    var examBean: DataBean? = null
    var location: String? = null
    var tmpLocation: String? = null

    /**
     * True when the "arg1" extra is set; then confirm also starts MainGroupActivity and back asks
     * for confirmation.
     */
    var isInitData = false
    override fun initData() {
        super.initData()
        examName = intent.getStringExtra("arg")
        isInitData = intent.getBooleanExtra("arg1", false)
        tmpExamName = examName
        tmpLocation = SharePreferencesUtil.getString("location", "")
        location = tmpLocation
        rv_exam.layoutManager = LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, false)
        mAdapterExam = ExamSelectAdapter(false)
        val indexPageBean = NetDataManager.indexPageBean!!
        val iterator = indexPageBean.productFilter.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if ("catName" == next.value) {
                for (item in next.data) {
                    // These are the DataBean objects held in NetDataManager, so setting isSelected
                    // here also changes the cached data; a null examName clears every flag.
                    item.isSelected = examName?.let { it.equals(item.name) } ?: false
                }
                mAdapterExam.data = next.data
                // If several entries share the name, the ID of the last one is kept.
                if (!examName.isNullOrEmpty() && examName!!.isNotEmpty()) {
                    next.data?.let {
                        for (temp in it) {
                            if (temp.name == examName) {
                                tmpExamID = temp.ID
                            }
                        }
                    }
                }
                // Only the first "catName" group is used.
                break
            }
        }
        rv_exam.adapter = mAdapterExam
        mAdapterExam.setOnItemChildClickListener { _, _, position ->
            examClick(position)
        }
        mAdapterExam.addChildClickViewIds(R.id.ll_exam_click)

        rv_location.layoutManager = GridLayoutManager(mThis, 4)
        mAdapterLocation = ExamSelectAdapter(true)
        rv_location.adapter = mAdapterLocation
        val areaIterator = NetDataManager.indexPageBean!!.productFilter.iterator()
        while (areaIterator.hasNext()) {
            val next = areaIterator.next()
            if ("area" == next.value) {
                // The group is copied so that removing an entry leaves the cached list intact,
                // though the items themselves stay shared.
                val areaList = mutableListOf<DataBean>()
                for (item in next.data) {
                    item.isSelected = location?.let { it.equals(item.name) } ?: false
                }
                areaList.addAll(next.data)
                val size = areaList.size
                // Scans from the end and removes only the last entry named 全国, so it is not
                // offered as a region.
                for (i in size - 1 downTo 0) {
                    if (areaList[i].name == "全国") {
                        areaList.removeAt(i)
                        break
                    }
                }
                mAdapterLocation.data = areaList
                break
            }
        }
        mAdapterLocation.addChildClickViewIds(R.id.ll_exam_click)
        mAdapterLocation.setOnItemChildClickListener { _, _, position ->
            locationClick(position)
        }
        // Runs after both lists are built so that the region grid's visibility matches the
        // incoming exam before any tap.
        updateView()

    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener {
            confirm()
        }
    }

    private fun confirm() {
        if (StringUtil.isEmpty(tmpExamName)) {
            ToastUtil.showToastShort("请选择考试类型")
            return
        }
        // A region is required only while the grid is visible, and updateView keeps the grid in
        // step with the chosen exam.
        if (rv_location.visibility == View.VISIBLE && StringUtil.isEmpty(tmpLocation)) {
            ToastUtil.showToastShort("请选择报考地区")
            return

        }
        // Nothing is saved or posted when both choices equal the opening values; for example,
        // changing only the exam while the grid is visible saves the same location and posts
        // "exam_select".
        if (examName != tmpExamName || location != tmpLocation) {
            SharePreferencesUtil.saveString("exam", tmpExamName!!)
            SharePreferencesUtil.saveString("exam_id", tmpExamID!!)
            if (rv_location.visibility == View.VISIBLE) {
                SharePreferencesUtil.saveString("location", tmpLocation!!)
                // The stored "qq_service_code" is dropped whenever a choice that includes a region
                // is saved.
                SharePreferencesUtil.removeKey("qq_service_code")
                if (tmpLocation != location) {
                    EventBus.getDefault().post(EventEntity("location", null))
                } else {
                    EventBus.getDefault().post(EventEntity("exam_select", null))

                }
            } else {
                EventBus.getDefault().post(EventEntity("exam_select", null))

            }

        }
        if (isInitData) {
            startActivity(Intent(this, MainGroupActivity::class.java))
        }
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exam_select

    }

    fun examClick(postion: Int) {
        val data = mAdapterExam.data
        // Clears every other flag so that exactly one exam is marked; with an empty list the range
        // is empty and nothing runs.
        for (i in 0..(data.size - 1)) {
            mAdapterExam.data[i].isSelected = postion == i
        }
        tmpExamName = mAdapterExam.data[postion].name
        tmpExamID = mAdapterExam.data[postion].ID
        mAdapterExam.notifyDataSetChanged()
        // Checks again whether the newly chosen exam needs a region.
        updateView()
    }

    fun updateView() {
        val indexPageBean = NetDataManager.indexPageBean!!
        val iterator = indexPageBean.productFilter.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if ("catName" == next.value) {
                for (item in next.data) {

                    if (item.name == tmpExamName) {
                        examBean = item
                        // This break leaves only the inner loop, so later "catName" groups are
                        // still scanned.
                        break
                    }
                }
            }
        }
        // When this is not true, the grid is hidden and confirm neither checks nor saves a region.
        if (examBean?.isAreaDifferent == true) {//如果按地区报考
            tv_location_title.visibility = View.VISIBLE
            rv_location.visibility = View.VISIBLE
        } else {
            tv_location_title.visibility = View.GONE
            rv_location.visibility = View.GONE
        }
    }

    /**
     * Single selection as in examClick, but it does not call updateView, because a region does not
     * change the grid's visibility.
     */
    fun locationClick(postion: Int) {
        val data = mAdapterLocation.data
        for (i in 0..(data.size - 1)) {
            mAdapterLocation.data[i].isSelected = postion == i
        }
        tmpLocation = mAdapterLocation.data[postion].name
        mAdapterLocation.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        if (isInitData) {
            // On first run, back finishes the screen only after the user answers YES; any other
            // answer keeps it open.
            IDialog.getInstance().showChooseDialog(mThis, null, "确定退出软件？", true) {
                if (IDialog.YES == it) {
                    finish()
                }
            }

        } else {
            super.onBackPressed()
        }
    }
}

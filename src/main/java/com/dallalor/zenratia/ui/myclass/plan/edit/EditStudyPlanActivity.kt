/*
 * Builds a study plan on screen. The user picks an overall start and end date, then a stage count
 * from 1 to 6, then products for each stage, and everything is recorded in planBean. Stage rows
 * are PlanTurnLayout views in ll_turn_container, kept in the same order as planBean.planItem, so
 * list index i matches container child i. Product picking goes through PlanProdSelectActivity and
 * comes back as an EventBus event, which is applied to the stage that last called selectProds. On
 * submit, submitPlan validates the dates and passes planBean to ClassWorkViewModel.saveStudyPlan,
 * and savePlanLiveData then reopens StudyPlanActivity.
 */
package com.dallalor.zenratia.ui.myclass.plan.edit

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.EditStudyPlanBean
import com.dallalor.zenratia.bean.PlanProductBean
import com.dallalor.zenratia.ui.myclass.plan.StudyPlanActivity
import com.dallalor.zenratia.ui.myclass.plan.prod.PlanProdSelectActivity
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import com.dallalor.zenratia.widget.SettingItemView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class EditStudyPlanActivity : BaseActivity(), View.OnClickListener {
    /**
     * The ViewModel is created lazily on first use and is scoped to this activity.
     */
    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }
    /**
     * It is assigned in initData, and reading it before then throws because it is lateinit.
     */
    lateinit var planBean: EditStudyPlanBean

    /**
     * 学习计划轮次个数
     */
    var turnNumber = 0
    /**
     * This holds the products already placed in any stage, and their IDs are sent to the selection
     * screen. It stays null until the first selection event.
     */
    var usedProds: ArrayList<PlanProductBean>? = null
    /**
     * This and curPlanTurnBean are set together by selectProds. onEvent adds the courses it
     * receives to curTurnLayout.
     */
    var curTurnLayout: PlanTurnLayout? = null
    var curPlanTurnBean: EditStudyPlanBean.PlanTurnBean? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_study_plan
    }

    override fun initData() {
        super.initData()
        planBean = EditStudyPlanBean()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<SettingItemView>(R.id.siv_begin_date).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_end_date).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_stage_number).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // An error only hides the progress dialog that submitPlan showed.
        classWorkViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
        classWorkViewModel.savePlanLiveData.observe(this, {
            // Existing StudyPlanActivity instances are closed before a new one starts with arg
            // true, so only one instance remains.
            ActivityTask.getInstance().finishAllActivity(StudyPlanActivity::class.java)
            startActivity(Intent(this, StudyPlanActivity::class.java).apply {
                putExtra("arg", true)
            })
            finish()
        })
    }

    /**
     * 0：选择开始日期
     * 1：选择结束日期
     */
    var dateType: Int = 0
    override fun onClick(v: View) {
        when (v.id) {
            R.id.siv_begin_date -> {
                // dateType tells the shared onDateSet listener which field to fill.
                dateType = 0
                showDateDialog()
            }

            R.id.siv_end_date -> {
                dateType = 1
                showDateDialog()
            }

            R.id.siv_stage_number -> {
                val dataList = ArrayList<String>()
                // This fills dataList with "1" through "6". i starts at 1, each value is added,
                // and the block exits once i + 1 would exceed 6, which gives six entries.
                run breakStatement@{
                    var i = 1
                    while (true) {
                        dataList.add("${i}")
                        if (i + 1 > 6) {
                            return@breakStatement
                        } else {
                            i += 1
                        }
                    }
                }
                IDialog.getInstance().showItemDialog(mThis, null, dataList, null) { position ->
                    turnNumber = dataList[position].toInt()
                    findViewById<SettingItemView>(R.id.siv_stage_number).setValue(
                        dataList[position]
                    )
                    createTurnsLayout()
                }
            }

            R.id.tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    submitPlan()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    /**
     * 提交计划
     */
    private fun submitPlan() {
        // Checks run in a fixed order and each failure shows one dialog and returns, so only the
        // first problem is reported and nothing is saved.
        if (planBean.startTime.isNullOrEmpty() || planBean.endTime.isNullOrEmpty()) {
            showTip(getTip4("计划总"))
            return
        }
        val planItem = planBean.planItem
        if (planItem.isNullOrEmpty()) {
            showTip("请选择计划轮次")
            return
        }
        // Dates are compared as strings, so their ordering holds only if the formatted text sorts
        // like the dates it stands for.
        planItem.forEachIndexed { index, planTurnBean ->
            if (planTurnBean.startTime.isNullOrEmpty() || planTurnBean.endTime.isNullOrEmpty()) {
                showTip(getTip4("第${planTurnBean.planCycle}阶段"))
                // This return leaves submitPlan itself, not just the current pass, because
                // forEachIndexed is inline.
                return
            } else {
                if (planTurnBean.planItemDetail.isNullOrEmpty()) {
                    showTip(getTip5(planTurnBean.planCycle))
                    return
                }
                // Each stage must lie inside the overall plan range. Shared boundary days are
                // allowed here.
                if (planTurnBean.startTime < planBean.startTime //阶段时间超出计划总时间
                    || planTurnBean.endTime > planBean.endTime
                ) {
                    showTip(getTip1(planTurnBean.planCycle))
                    return
                }
                if (index > 0) {
                    val oldTurnBean = planItem[index - 1]
                    // Equal dates count as an overlap. A stage that starts on the day the previous
                    // stage ends is rejected.
                    if (planTurnBean.startTime <= oldTurnBean.endTime) {
                        showTip(getTip3(oldTurnBean.planCycle, planTurnBean.planCycle))
                        return
                    }
                }
                planTurnBean.planItemDetail.forEach {
                    if (it.startTime.isNullOrEmpty() || it.endTime.isNullOrEmpty()) {
                        showTip(getTip4("第${planTurnBean.planCycle}阶段${it.prodName}"))
                        return
                    }
                    // Each course must lie within its stage's dates, and the course dates must
                    // already be set.
                    if (it.startTime < planTurnBean.startTime
                        || it.endTime > planTurnBean.endTime
                    ) {
                        showTip(getTip2(planTurnBean.planCycle, it.prodName))
                        return
                    }
                }
            }
        }
        // The dialog is dismissed by the error observer. On success the activity finishes.
        showProgressDialog()
        classWorkViewModel.saveStudyPlan(planBean)
    }

    fun showTip(msg: String) {
        // A message dialog with a fixed title and button, whose close callback does nothing.
        IDialog.getInstance().showMessageDialog(mThis, "温馨提示", msg, "我知道了", true
        ) {
        }
    }

    /**
     * One builder is shared by every getTip function. Each clears it with setLength(0), and
     * toString returns a new String, so earlier messages are not changed when the builder is
     * reused.
     */
    val sb = StringBuilder()
    fun getTip1(turn: Int): String {
        sb.setLength(0)
        // The stage number appears twice, once where the stage is named and once in the advice to
        // adjust it.
        sb.append("第").append(turn).append("阶段超出总计划时间,请调整第").append(turn).append("阶段时间，或总计划时间")
        return sb.toString()
    }

    fun getTip2(turn: Int, prodName: String): String {
        sb.setLength(0)
        sb.append("第").append(turn).append("阶段的").append(prodName).append("学习时间超出了").append(turn)
            .append("阶段总时间，")
        sb.append("请调整").append(prodName).append("的时间或").append(turn).append("阶段时间")
        return sb.toString()
    }

    fun getTip3(turnA: Int, turnB: Int): String {
        sb.setLength(0)
        sb.append("第").append(turnA).append("阶段与").append(turnB).append("阶段时间重叠，请进行调整")
        return sb.toString()
    }

    /**
     * The caller passes the label prefix, for example "计划总" for the plan or "第2阶段" for stage 2.
     */
    fun getTip4(name: String): String {
        sb.setLength(0)
        sb.append(name).append("时间为空，请进行设置")
        return sb.toString()
    }

    fun getTip5(turn: Int): String {
        sb.setLength(0)
        sb.append("第").append(turn).append("阶段还没添加学习内容，请设置")
        return sb.toString()
    }

    private fun showDateDialog() {
        // The picker opens on today's date.
        val calendar = Calendar.getInstance(Locale.getDefault())
        val datePickerDialog = DatePickerDialog(
            this,
            R.style.MyDatePickerDialogTheme,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                    // The earliest allowed time is the start of tomorrow, which is the start of
                    // today plus 86,400,000 ms (24 hours).
                    val beginSelectTime =
                        TimeUtil.getFirstSecondInDay(System.currentTimeMillis()) + 86400000L
                    //一年
                    val maxTime =
                        TimeUtil.getFirstSecondInDay(TimeUtil.addMonth(beginSelectTime, 12))
                    val cal = Calendar.getInstance(Locale.getDefault())
                    // cal keeps the current time of day and only the date changes. Picking
                    // tomorrow at 15:00 gives tomorrow 15:00, which is at or after beginSelectTime
                    // and is accepted. Picking maxTime's own day lands after its midnight and is
                    // rejected.
                    cal.set(year, month, day)
                    val selectDateTime: Long = cal.timeInMillis
                    if (selectDateTime < beginSelectTime) {
                        ToastUtil.showToastShort("请选择明天及以后的日期!")
                    } else if (selectDateTime > maxTime) {
                        ToastUtil.showToastShort("不能设置超过1年的日期!")
                    } else {
                        val date = TimeUtil.getyMdForamtStr(selectDateTime)
                        when (dateType) {
                            0 -> {
                                // The start date must fall strictly before an end date that is
                                // already set, and the end date strictly after the start. Picking
                                // the same day is refused both ways, and the return only leaves
                                // onDateSet.
                                if (!planBean.endTime.isNullOrEmpty()
                                    && date >= planBean.endTime
                                ) {
                                    ToastUtil.showToastShort("开始日期应小于结束日期!")
                                    return
                                }
                                findViewById<SettingItemView>(R.id.siv_begin_date).setValue(date)
                                planBean.startTime = date
                            }
                            1 -> {
                                if (!planBean.startTime.isNullOrEmpty()
                                    && date <= planBean.startTime
                                ) {
                                    ToastUtil.showToastShort("结束日期应大于开始日期!")
                                    return
                                }
                                findViewById<SettingItemView>(R.id.siv_end_date).setValue(date)
                                planBean.endTime = date
                            }
                        }
                    }
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    /**
     * Stages, their rows and the used-product record are cleared together so the three stay in
     * step.
     */
    private fun clearPlan() {
        planBean.planItem = null
        findViewById<LinearLayout>(R.id.ll_turn_container).removeAllViews()
        usedProds?.clear()
    }

    private fun createTurnsLayout() {
        // A turnNumber of 0 changes nothing.
        if (turnNumber > 0) {
            if (planBean.planItem == null) {
                planBean.planItem = ArrayList()
            }
            if (turnNumber < planBean.planItem.size) {
                // Stages are removed from the end. Going from 5 stages to 3, i starts at 4 and
                // removes index 4, then index 3. Because i-- is a post-decrement, removeViewAt(i +
                // 1) hits the same index as the removed bean. The removed stages' products leave
                // usedProds, so their IDs are no longer sent to the selection screen.
                var i = planBean.planItem.size - 1
                while (turnNumber <= i) {
                    val removedTurn = planBean.planItem.removeAt(i--)
                    removedTurn.planItemDetail?.forEach { course ->
                        usedProds?.removeAll { it.prodID == course.prodID }
                    }
                    findViewById<LinearLayout>(R.id.ll_turn_container).removeViewAt(i + 1)
                }
            } else if (turnNumber > planBean.planItem.size) {
                // New stages get planCycle size + 1 before they are added, so numbering is 1-based
                // and follows position. Going from 2 stages to 4 adds cycles 3 and 4, and setData
                // receives the new size, which equals that cycle.
                var count = turnNumber - planBean.planItem.size
                if (count > 0) {
                    for (i in 0 until count) {
                        val turnLayout = PlanTurnLayout(this)
                        val turn = EditStudyPlanBean.PlanTurnBean()
                        turn.planCycle = planBean.planItem.size + 1
                        planBean.planItem.add(turn)
                        turnLayout.setData(turn, planBean.planItem.size)
                        findViewById<LinearLayout>(R.id.ll_turn_container).addView(turnLayout)
                        // Each row calls selectProds with itself and its bean when it needs
                        // products.
                        turnLayout.setSelectProdLis(::selectProds)
                    }
                }
            }
        }
    }

    /**
     * 选择阶段添加课程
     */
    private fun selectProds(layout: PlanTurnLayout, planTurnBean: EditStudyPlanBean.PlanTurnBean) {
        curTurnLayout = layout
        curPlanTurnBean = planTurnBean
        // When products are already used, their IDs go in the "arg" string list. Otherwise the
        // screen starts without extras.
        if (!usedProds.isNullOrEmpty()) {
            val idList = ArrayList<String>()
            usedProds?.forEach {
                idList.add(it.prodID)
            }
            startActivity(Intent(this, PlanProdSelectActivity::class.java).apply {
                putStringArrayListExtra("arg", idList)
            })
        } else {
            startActivity(Intent(this, PlanProdSelectActivity::class.java))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "plan_prod_select" -> {
                // Picked products go into usedProds and become course beans holding ID, name and
                // video count. These beans are added to the layout saved by selectProds, and if
                // none is saved the courses are skipped while usedProds still grows.
                val selectProds = event.value as ArrayList<PlanProductBean>
                if (usedProds == null) {
                    usedProds = ArrayList()
                }
                usedProds!!.addAll(selectProds)
                val items = ArrayList<EditStudyPlanBean.PlanCourseBean>()
                selectProds.forEach {
                    items.add(
                        EditStudyPlanBean.PlanCourseBean().apply {
                            prodID = it.prodID
                            prodName = it.prodName
                            videoCount = it.videoCount
                        }
                    )
                }
                curTurnLayout?.addCourse(items)
            }
            "plan_prod_remove" -> {
                // A value that is not a String, or is empty, is ignored.
                val prodId = event.value as? String
                if (!prodId.isNullOrEmpty() && !usedProds.isNullOrEmpty()) {
                    // The loop walks from the end so that removeAt does not shift entries it has
                    // not checked yet. Every entry with a matching ID is removed.
                    var i = usedProds!!.size - 1
                    while (true) {
                        if (usedProds!![i].prodID == prodId) {
                            usedProds?.removeAt(i)
                        }
                        if (--i < 0) {
                            break
                        }
                    }
                }
            }
        }
    }
}

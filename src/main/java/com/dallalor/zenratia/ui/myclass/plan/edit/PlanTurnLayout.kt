/*
 * Edits one stage of a study plan: it inflates the stage item layout, binds a PlanTurnBean in
 * setData and sends clicks on begin date, end date, add-products and the expand toggle through
 * onClick. addCourse appends each course both to the bean's planItemDetail list and as a
 * PlanCourseLayout child. removeCourse changes only that list and the toggle's visibility. Picked
 * dates are checked against a window starting one day ahead and against the stage's other date
 * before they are written to the bean and to the row.
 */
package com.dallalor.zenratia.ui.myclass.plan.edit

import android.app.DatePickerDialog
import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.EditStudyPlanBean
import com.dallalor.zenratia.widget.SettingItemView
import kotlinx.android.synthetic.main.layout_plan_turn_item.view.*
import java.util.Calendar
import java.util.Locale

/**
 * 计划的每一个阶段布局
 */
class PlanTurnLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), View.OnClickListener {
    //开始、结束时间
    var dateType = 0
    //收起展开状态
    var bShrink = false
    /**
     * 当前阶段的编号
     */
    var position = 0
    //选择科目、课程
    var selectProdLis: ((view: PlanTurnLayout, courceList: EditStudyPlanBean.PlanTurnBean) -> Unit)? = null
    /**
     * 当前阶段的计划数据
     */
    var planTurnBean: EditStudyPlanBean.PlanTurnBean? = null

    init {
        // Passing this as the root attaches the inflated views to this LinearLayout, so the
        // synthetic view ids resolve against it.
        LayoutInflater.from(context).inflate(R.layout.layout_plan_turn_item, this)
    }

    /**
     * Click listeners are registered here and not in init, so clicks before setData do nothing;
     * position goes into the title unchanged, so 1 gives 第1阶段.
     */
    fun setData(bean: EditStudyPlanBean.PlanTurnBean, position: Int) {
        this.planTurnBean = bean
        this.position = position
        siv_begin_date_turn.setOnClickListener(this)
        siv_end_date_turn.setOnClickListener(this)
        siv_add_prods.setOnClickListener(this)
        tv_course_expand.setOnClickListener(this)
        tv_turn_name.text = "第${position}阶段"
    }

    fun addCourse(courses: ArrayList<EditStudyPlanBean.PlanCourseBean>) {
        // The list is created on first use so that adding works for a bean that has no courses
        // yet.
        if (planTurnBean!!.planItemDetail == null) {
            planTurnBean!!.planItemDetail = arrayListOf()
        }
        // One params object is shared by every child added in this call: full width plus a top
        // margin.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        courses.forEach {
            val view = PlanCourseLayout(context)
            planTurnBean!!.planItemDetail.add(it)
            view.setData(it, this)
            ll_course_container.addView(view, params)
        }
        // The toggle shows once courses are added and is hidden again by removeCourse when the
        // list empties.
        tv_course_expand.visibility = View.VISIBLE
    }

    fun removeCourse(bean: EditStudyPlanBean.PlanCourseBean) {
        planTurnBean!!.planItemDetail.remove(bean)
        if (planTurnBean!!.planItemDetail.isEmpty()) tv_course_expand.visibility = View.GONE
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.siv_begin_date_turn -> {
                // dateType tells the shared dialog callback which field to update: 0 for start, 1
                // for end.
                dateType = 0
                showDateDialog()
            }
            R.id.siv_end_date_turn -> {
                dateType = 1
                showDateDialog()
            }
            // The listener gets this view and its bean; if none is set, the click does nothing.
            R.id.siv_add_prods -> selectProdLis?.invoke(this, planTurnBean!!)
            R.id.tv_course_expand -> {
                val childCount = ll_course_container.childCount
                // With no children, bShrink and the toggle text stay as they are.
                if (childCount > 0) {
                    bShrink = bShrink.not()
                    // Each child is cast to PlanCourseLayout, so the container must hold only
                    // those views.
                    for (i in 0 until childCount) {
                        val childAt = ll_course_container.getChildAt(i)
                        (childAt as PlanCourseLayout).setShrink(bShrink)
                    }
                    // A true bShrink means collapsed, so the text then offers to expand.
                    if (bShrink) tv_course_expand.text = "展开科目，查看详情" else tv_course_expand.text = "编辑完成，收起科目"
                }
            }
        }
    }

    /**
     * 显示日期选择dialog
     */
    private fun showDateDialog() {
        //默认显示当前日期
        val nowCalendar = Calendar.getInstance(Locale.getDefault())
        val dialog = DatePickerDialog(context, R.style.MyDatePickerDialogTheme, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                // The lower bound is getFirstSecondInDay(now) plus one day, and maxD is
                // getFirstSecondInDay of twelve months past that bound.
                val l = TimeUtil.getFirstSecondInDay(System.currentTimeMillis()) + DateUtils.DAY_IN_MILLIS
                val maxD = TimeUtil.getFirstSecondInDay(TimeUtil.addMonth(l, 12))
                val tmpDate = Calendar.getInstance(Locale.getDefault())
                // set replaces only year, month and day; the time of day stays that of
                // getInstance, so selectD carries the current clock time.
                tmpDate.set(year, month, dayOfMonth)
                val selectD = tmpDate.timeInMillis
                if (selectD < l) {//不能选择明天以前的日期
                    ToastUtil.showToastShort("请选择明天及以后的日期!")
                    return
                } else if (selectD > maxD) {
                    ToastUtil.showToastShort("不能设置超过1年的日期!")
                    return
                }
                val startStr = TimeUtil.getyMdForamtStr(selectD)
                when (dateType) {
                    0 -> {
                        // The check runs only when endTime is non-empty, and the dates are
                        // compared as formatted strings; an equal date is rejected too.
                        if (planTurnBean?.endTime?.length ?: 0 > 0 && startStr >= planTurnBean!!.endTime) {
                            ToastUtil.showToastShort("开始日期应小于结束日期!")
                            return
                        }
                        siv_begin_date_turn.setValue(startStr)//更新开始时间
                        planTurnBean!!.startTime = startStr
                    }
                    1 -> {
                        // This mirrors the start check: an end date equal to or before startTime
                        // is rejected.
                        if (planTurnBean?.startTime?.length ?: 0 > 0 && startStr <= planTurnBean!!.startTime) {
                            ToastUtil.showToastShort("结束日期应大于开始日期!")
                            return
                        }
                        siv_end_date_turn.setValue(startStr)//更新结束时间
                        planTurnBean!!.endTime = startStr
                    }
                }
            }
        }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH))
        dialog.show()
    }
}

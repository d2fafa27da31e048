/*
 * Edits one course of a study plan: setData binds a PlanCourseBean and its owning PlanTurnLayout
 * and routes the two date fields and the remove button to onClick. A date click records in
 * dateType which end is being edited and opens a DatePickerDialog. An accepted pick goes into both
 * the field and the bean, then updateNumber derives study days and videos per day once both dates
 * exist. Removing detaches the view, drops the course from the turn layout and posts a
 * plan_prod_remove event.
 */
package com.dallalor.zenratia.ui.myclass.plan.edit

import android.app.DatePickerDialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.EditStudyPlanBean.PlanCourseBean
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.layout_plan_course_item.view.*
import org.greenrobot.eventbus.EventBus

class PlanCourseLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), View.OnClickListener {

    var courseBean: PlanCourseBean? = null
    var turnLayout: PlanTurnLayout? = null
    /**
     * 0 means the begin date and 1 the end date; onClick sets it before opening the dialog, and
     * the pick callback reads it to choose which field and bean time to update.
     */
    var dateType = 0
    var bShrink = false
    val sb = StringBuilder()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_plan_course_item, this)
    }

    /**
     * Click listeners are attached only here, so no click reaches onClick before the bean and the
     * turn layout are set.
     */
    fun setData(course: PlanCourseBean, turnLayout: PlanTurnLayout) {
        this.courseBean = course
        this.turnLayout = turnLayout
        tv_prod_name.text = course.prodName
        siv_begin_date_course.setOnClickListener(this)
        siv_end_date_course.setOnClickListener(this)
        tv_remove_self.setOnClickListener(this)
    }

    /**
     * Only switches ll_shrink between GONE and VISIBLE and records the choice in bShrink.
     */
    fun setShrink(shrink: Boolean) {
        this.bShrink = shrink
        if (shrink) {
            ll_shrink.visibility = View.GONE
        } else {
            ll_shrink.visibility = View.VISIBLE
        }
    }

    private fun updateNumber() {
        // Both summary lines stay as they were until the start and end dates are both non-empty.
        if (!courseBean?.startTime.isNullOrEmpty() && !courseBean?.endTime.isNullOrEmpty()) {
            sb.setLength(0)
            val startTime = TimeUtil.getTimeFromyMd(courseBean!!.startTime)
            val endTime = TimeUtil.getTimeFromyMd(courseBean!!.endTime)
            // both days inclusive
            val days = ((endTime - startTime) / 86400000L) + 1
            // Example: start and end one day apart give days = 2; the span begins at offset 5, the
            // length of this label, so only the number is coloured.
            sb.append("学习天数：").append(days)
            val daysSb = SpannableString(sb.toString())
            daysSb.setSpan(
                ForegroundColorSpan(HlsApp.mainColor), 5, sb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_study_days.text = daysSb
            sb.setLength(0)
            sb.append("每日观看视频个数：")
            // videoCount is divided by days, e.g. 5 videos over 2 days gives 2.5, which goes to
            // formatDot with 1 as its second argument; offset 9 below is the length of this label.
            sb.append(StringUtil.formatDot(courseBean!!.videoCount.toDouble() / days, 1))
            val dayVideoCountSb = SpannableString(sb.toString())
            dayVideoCountSb.setSpan(
                ForegroundColorSpan(HlsApp.mainColor), 9, sb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_day_video_count.text = dayVideoCountSb
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.siv_begin_date_course -> {
                dateType = 0
                showDateDialog()
            }
            R.id.siv_end_date_course -> {
                dateType = 1
                showDateDialog()
            }
            // Both removal steps use safe calls, and the event is posted on the default EventBus
            // whether or not turnLayout was set.
            R.id.tv_remove_self -> {
                (this.parent as? ViewGroup)?.removeView(this)
                turnLayout?.removeCourse(courseBean!!)
                //从计划课程中移除
                EventBus.getDefault().post(EventEntity("plan_prod_remove", courseBean?.prodID))
            }
        }
    }

    private fun showDateDialog() {
        val calendar = Calendar.getInstance(Locale.getDefault())
        val datePicker = DatePickerDialog(
            context, R.style.MyDatePickerDialogTheme,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    // minTime is the start of tomorrow and maxTime the start of the day 12 months
                    // after that. selectTime keeps the current time of day, so a pick of tomorrow
                    // lands past minTime and is accepted.
                    val minTime: Long = TimeUtil.getFirstSecondInDay(System.currentTimeMillis()) + 86400000L	//选择的日期必须大于等于明天
                    val maxTime: Long =
                        TimeUtil.getFirstSecondInDay(TimeUtil.addMonth(minTime, 12))	//日期必须在1年内
                    val tmpCalendar = Calendar.getInstance(Locale.getDefault())
                    tmpCalendar.set(year, month, dayOfMonth)
                    val selectTime = tmpCalendar.timeInMillis
                    if (selectTime < minTime) {
                        ToastUtil.showToastShort("请选择明天及以后的日期!")
                        return
                    } else if (selectTime > maxTime) {
                        ToastUtil.showToastShort("不能设置超过1年的日期!")
                        return
                    }
                    val selectDate = TimeUtil.getyMdForamtStr(selectTime)
                    // A rejected pick returns before any field or bean time changes, so
                    // updateNumber runs only after a stored change.
                    when (dateType) {
                        0 -> {
                            // The new begin date is compared as a string with the stored end date
                            // and is rejected if it sorts after it; an empty end date skips the
                            // check.
                            if (courseBean?.endTime?.isNotEmpty() == true
                                && selectDate > courseBean!!.endTime
                            ) {
                                ToastUtil.showToastShort("开始日期应小于结束日期!")
                                return
                            }
                            siv_begin_date_course.setValue(selectDate)
                            courseBean!!.startTime = selectDate
                        }
                        1 -> {
                            // This mirrors the begin-date check: an end date that sorts before the
                            // stored start date is rejected.
                            if (courseBean?.startTime?.isNotEmpty() == true
                                && selectDate < courseBean!!.startTime
                            ) {
                                ToastUtil.showToastShort("结束日期应大于开始日期!")
                                return
                            }
                            siv_end_date_course.setValue(selectDate)
                            courseBean!!.endTime = selectDate
                        }
                    }
                    updateNumber()
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The dialog opens on today's date, taken from calendar.
        datePicker.show()
    }
}

/*
 * Binds one class-work exercise record into a list row. Names and status labels are copied from
 * the bean, and each completion time gets a fixed prefix plus its value or the "--" placeholder. A
 * review badge is chosen from the correct and commentStatus codes, and the status, score and
 * right-count colors follow the videoStatus and workStatus value codes. One StringBuilder field is
 * reused across every bind, and the colors are looked up once from the application resources when
 * the adapter is created. Each branch sets both visibility and color so that a recycled row never
 * keeps the previous item's state.
 */
package com.dallalor.zenratia.ui.myclass.work

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassWorkExerciseBean
import kotlinx.android.synthetic.main.adapter_class_work.view.*

class ClassWorkAdapter : BaseQuickAdapter<ClassWorkExerciseBean, BaseViewHolder>(R.layout.adapter_class_work) {

    // Shared by every call to convert and cleared with setLength(0) before each label is built;
    // without the reset one label's text would run into the next.
    val sb: StringBuilder =StringBuilder()
    // Shown for missing times and, when workStatus is not "1", in place of the score and right
    // count.
    val defaultValue: String = "--"
    var colorGray: Int = HlsApp.getInstance().resources.getColor(R.color.gray9)
    var colorNormal: Int = HlsApp.getInstance().resources.getColor(R.color.gray3)
    var colorGreen: Int = HlsApp.getInstance().resources.getColor(R.color.main_green)
    var colorOrange: Int = HlsApp.getInstance().resources.getColor(R.color.color_orange)
    var colorBlue: Int = HlsApp.getInstance().resources.getColor(R.color.main_color)

    override fun convert(holder: BaseViewHolder, item: ClassWorkExerciseBean) {
        var itemView = holder.itemView
        itemView.tv_work_title.text = item.paperName
        itemView.tv_course_name.text = item.prodName
        itemView.tv_video_status.text = item.videoStatus?.label
        itemView.tv_exercise_status.text = item.workStatus?.label
        sb.setLength(0)
        sb.append("视频学习完成时间:")
        // The elvis binds before the comparison, so a null or an empty learnTime both give 0 and
        // the placeholder is used.
        if (item.learnTime?.length ?: 0 > 0) {
            sb.append(item.learnTime)
        } else {
            sb.append(defaultValue)
        }
        itemView.tv_video_time.text = sb.toString()
        sb.setLength(0)
        sb.append("课后作业完成时间:")
        if (item.doneTime?.length ?: 0 > 0) {
            sb.append(item.doneTime)
        } else {
            sb.append(defaultValue)
        }
        itemView.tv_work_time.text = sb.toString()

        // The badge shows only when both codes are non-empty; otherwise INVISIBLE keeps its space
        // in the layout. Checks run in priority order: correct "2" wins over commentStatus "2", so
        // correct "1" with commentStatus "2" gets the second label, and a "1" in either code comes
        // next.
        if (!item.correct.isNullOrEmpty() && !item.commentStatus.isNullOrEmpty()) {
            itemView.tv_status.visibility = View.VISIBLE
            if (item.correct == "2") {
                itemView.tv_status.setBackgroundResource(R.drawable.ic_bg_work_checked)
                itemView.tv_status.text = "已批改"
            } else if(item.commentStatus == "2"){
                itemView.tv_status.setBackgroundResource(R.drawable.ic_bg_work_checked)
                itemView.tv_status.text = "已评价"
            } else if ("1" == item.correct || "1" == item.commentStatus) {
                itemView.tv_status.setBackgroundResource(R.drawable.ic_bg_work_readed)
                itemView.tv_status.text = "已阅"
            } else {
                itemView.tv_status.text = "待批改"
                itemView.tv_status.setBackgroundResource(R.drawable.ic_bg_status_gray)
            }
        } else {
            itemView.tv_status.visibility = View.INVISIBLE
        }


        if (item.videoStatus?.value == "1") {
            itemView.tv_video_status.setTextColor(colorGreen)
        } else {
            itemView.tv_video_status.setTextColor(colorOrange)
        }

        // A workStatus value of "1" shows the score and right count, using "0" when either is null
        // or empty; any other value, a null workStatus included, greys them out and shows the
        // placeholder.
        if (item.workStatus?.value == "1") {
            itemView.tv_exercise_status.setTextColor(colorGreen)
            itemView.tv_score.setTextColor(colorNormal)
            itemView.tv_right_number.setTextColor(colorNormal)
            if (item.fraction.isNullOrEmpty()) {
                itemView.tv_score.text = "0"
            } else {
                itemView.tv_score.text = item.fraction
            }
            if (item.correctExerciseNumber.isNullOrEmpty()) {
                itemView.tv_right_number.text = "0"
            } else {
                itemView.tv_right_number.text = item.correctExerciseNumber
            }
        } else {
            itemView.tv_exercise_status.setTextColor(colorGray)
            itemView.tv_score.setTextColor(colorGray)
            itemView.tv_right_number.setTextColor(colorGray)
            itemView.tv_score.text = defaultValue
            itemView.tv_right_number.text = defaultValue
        }

        itemView.tv_video_status.text = item.videoStatus?.label
        itemView.tv_exercise_status.text = item.workStatus?.label
    }
}

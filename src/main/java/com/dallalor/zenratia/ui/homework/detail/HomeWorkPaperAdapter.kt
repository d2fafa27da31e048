/*
 * Binds one homework paper row. The submit state sets the time text, the action button text,
 * whether the redo button shows, and a single status tag, which StyleUtil draws together with the
 * paper name.
 */
package com.dallalor.zenratia.ui.homework.detail

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.HomeWorkPaperBean
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.util.TxtStyleBean

class HomeWorkPaperAdapter(aContext: Context) :
    BaseQuickAdapter<HomeWorkPaperBean, BaseViewHolder>(R.layout.adapter_home_work_paper) {

    /**
     * One list is reused by every row. It is cleared at the start of each convert call, so it only
     * ever holds the tag for the row being bound.
     */
    val labels = arrayListOf<TxtStyleBean>()
    override fun convert(holder: BaseViewHolder, item: HomeWorkPaperBean) {
        holder.itemView.apply {
            labels.clear()
            // Only submitStatus 1 counts as submitted; any other value, including null, takes the
            // unsubmitted branch.
            if (item.submitStatus == 1) {
                //设置数据
                if (item.exercisesSubmitAt?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tv_work_paper_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_work_paper_time).text =
                        "提交时间: " + item.exercisesSubmitAt
                } else {
                    // INVISIBLE keeps the time view's space, so the row layout does not shift.
                    findViewById<TextView>(R.id.tv_work_paper_time).visibility = View.INVISIBLE
                }

                // commentsStatus 1 shows the reviewed tag in the app's main colour; any other
                // value shows the submitted tag.
                if (item.commentsStatus == 1) {
                    labels.add(
                        TxtStyleBean(
                            "已批阅",
                            resources.getColor(R.color.main_color_false),
                            HlsApp.mainColor
                        )
                    )
                } else {
                    labels.add(
                        TxtStyleBean(
                            "已提交",
                            Color.parseColor("#D9F7E3"),
                            -12338635
                        )
                    )
                }
                // Rows are recycled, so both branches set redo and time visibility explicitly to
                // clear whatever the last bound row left behind.
                findViewById<TextView>(R.id.tv_redo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_exercise_do).text = "查看"
            } else {
                findViewById<TextView>(R.id.tv_exercise_do).text = "去答题"
                findViewById<TextView>(R.id.tv_redo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_work_paper_time).visibility = View.VISIBLE
                // A null or empty deadline is shown as unlimited.
                if (item.submitEndAt.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_work_paper_time).text =
                        "截止时间: " + "不限"
                } else {
                    findViewById<TextView>(R.id.tv_work_paper_time).text =
                        "截止时间: " + item.submitEndAt
                }
                labels.add(TxtStyleBean("未提交", Color.parseColor("#FFD5D4"), -59882))
            }
            // The tag list always holds exactly one tag at this point.
            StyleUtil.setHomeWorkTitle(findViewById(R.id.tv_work_paper_name), item.name, labels)
        }
    }
}

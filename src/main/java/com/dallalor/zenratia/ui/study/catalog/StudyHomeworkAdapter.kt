/*
 * Shows one homework row with its title and an optional submission badge. The badge is hidden when
 * submitStatus is null. A value of 1 shows 已提交 with the done colours. Any other value, for example
 * 0, shows 未提交 with the not-done colours.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.view.qmui.layout.QMUILinearLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogWorkInfo
import com.dallalor.zenratia.entity.WorkStatusBean

class StudyHomeworkAdapter:BaseQuickAdapter<CatalogWorkInfo, BaseViewHolder>(R.layout.adapter_study_homework) {
    override fun convert(holder: BaseViewHolder, item: CatalogWorkInfo) {
        val itemview=holder.itemView
        itemview.findViewById<TextView>(R.id.tv_work_name).text = item.title
        if (item.submitStatus == null){
            itemview.findViewById<QMUILinearLayout>(R.id.ll_work_status).visibility = View.GONE
        }else{
            itemview.findViewById<QMUILinearLayout>(R.id.ll_work_status).visibility = View.VISIBLE
            // Only the exact value 1 counts as submitted, so any other non-null code falls through
            // to the not-submitted style.
            if (item?.submitStatus == 1){
                itemview.findViewById<TextView>(R.id.tv_work_status).text="已提交"
                itemview.findViewById<TextView>(R.id.tv_work_status).setTextColor(WorkStatusBean.STATUS_COLOR_DONE)
                itemview.findViewById<TextView>(R.id.tv_work_status).setBackgroundColor(Color.parseColor("#E0F2F2"))
            }else{
                itemview.findViewById<TextView>(R.id.tv_work_status).text="未提交"
                itemview.findViewById<TextView>(R.id.tv_work_status).setTextColor(WorkStatusBean.STATUS_COLOR_NOT_DO)
                itemview.findViewById<TextView>(R.id.tv_work_status).setBackgroundColor(Color.parseColor("#F7E3E6"))
            }
        }

    }
}

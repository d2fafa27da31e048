package com.dallalor.zenratia.ui.school

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean

/**
 * The schools of an area; the row whose name is the chosen school shows selected. setSchool needs a
 * notify before the rows redraw.
 */
class SchoolAdapter : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.adapter_school) {
    private var school: String? = null

    fun setSchool(school: String?) {
        this.school = school
    }

    override fun convert(holder: BaseViewHolder, item: DataBean) {
        holder.getView<TextView>(R.id.tv_school).apply {
            text = item.schoolName
            isSelected = !school.isNullOrEmpty() && item.schoolName == school
        }
    }
}

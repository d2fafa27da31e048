/*
 * Binds ClassFileFragment's breadcrumb entries. Every entry except the last is drawn in the app's
 * main colour with a right arrow; the last is grey with no icon, marking the current folder.
 */
package com.dallalor.zenratia.ui.myclass.file

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.DataBean
import kotlinx.android.synthetic.main.adapter_class_folder_nav.view.*

class ClassFolderNavAdapter : BaseQuickAdapter<DataBean, BaseViewHolder>(com.dallalor.zenratia.R.layout.adapter_class_folder_nav) {

    override fun convert(holder: BaseViewHolder, item: DataBean) {
        val itemViewHolder = holder.itemView
        val position = holder.layoutPosition
        // Position plus one equal to the size identifies the last entry. The fragment re-notifies
        // the whole list on every push or pop, so the old last entry gets its arrow back.
        if (data.size == position + 1) {
            itemViewHolder.tv_file_nav.setTextColor(itemViewHolder.resources.getColor(com.dallalor.zenratia.R.color.grayb))
            itemViewHolder.tv_file_nav.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            itemViewHolder.tv_file_nav.setTextColor(HlsApp.mainColor)
            itemViewHolder.tv_file_nav.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.dallalor.zenratia.R.drawable.icon_arrow_right_10, 0)
        }
        itemViewHolder.tv_file_nav.text = item.name
    }
}

/*
 * Binds a notice into a list row: the type in brackets, the title, content converted from HTML by
 * TextImgUrlUtils, and the publish time. An unread marker is hidden only when isRead is 1. While
 * the edit flag is on, a check box is shown whose selected state mirrors item.checked.
 */
package com.dallalor.zenratia.ui.notice

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.NoticeBean
import com.dallalor.zenratia.util.TextImgUrlUtils
import kotlinx.android.synthetic.main.adapter_notice.view.*

class NoticeAdapter : BaseQuickAdapter<NoticeBean, BaseViewHolder>(R.layout.adapter_notice) {
    // Read on every bind, so changing it affects only rows bound afterwards.
    var edit: Boolean = false;
    override fun convert(holder: BaseViewHolder, item: NoticeBean) {
        var itemView = holder.itemView
        itemView.tv_opt_type.text = "【${item.optType}】"
        itemView.tv_notice_title.text = item.noticeTitle
        itemView.tv_notice_content.text = TextImgUrlUtils.getTextByHtml(item.noticeContent)
        itemView.tv_time.text = item.publishTime
        if (item.isRead == 1) {
            itemView.view_unread.visibility = View.GONE
        } else {
            itemView.view_unread.visibility = View.VISIBLE
        }
        if (edit) {
            itemView.iv_check.visibility = View.VISIBLE
            itemView.iv_check.isSelected = item.checked
        } else {
            itemView.iv_check.visibility = View.GONE
        }
    }
}

/*
 * Shows each chat history message as one row of adapter_live_chat_history, with its send time
 * above its text.
 */
package com.dallalor.zenratia.ui.myclass.live

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ChatMsgHistoryBean

class LiveChatHistoryAdapter : BaseQuickAdapter<ChatMsgHistoryBean, BaseViewHolder>(R.layout.adapter_live_chat_history) {

    /**
     * BaseQuickAdapter calls this for every bound row, and it copies the item's sendTime and
     * msgContent into the row's two TextViews.
     */
    override fun convert(holder: BaseViewHolder, item: ChatMsgHistoryBean) {
        val itemView = holder.itemView

        itemView.findViewById<TextView>(R.id.tv_chat_time).text = item.sendTime
        itemView.findViewById<TextView>(R.id.tv_chat_text).text = item.msgContent

    }

}

/*
 * Renders a live-room chat list with five layouts chosen by view type: a tip line, and left or
 * right text and image messages. Binding runs in two passes. The first sets the sender nickname
 * for left-side rows only. The second fills content and avatar by type, with image messages capped
 * at a square size computed once in init.
 */
package com.dallalor.zenratia.ui.live

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ChatMsgBean
import com.dallalor.zenratia.widget.faceview.FaceHelper
import com.dallalor.zenratia.widget.faceview.StaticRichTextView

class ChatMsgAdapter : BaseMultiItemQuickAdapter<ChatMsgBean, BaseViewHolder>(null) {

    /**
     * Pixel value of 170dp, used as both the maximum width and the maximum height of image
     * messages.
     */
    var maxSize: Int = 0

    init {
        addItemType(ChatMsgBean.VIEW_TYPE_TIPS, R.layout.adapter_chat_tip)
        addItemType(ChatMsgBean.VIEW_TYPE_LEFT_TEXT, R.layout.adapter_chat_left_text)
        addItemType(ChatMsgBean.VIEW_TYPE_RIGHT_TEXT, R.layout.adapter_chat_right_text)
        addItemType(ChatMsgBean.VIEW_TYPE_LEFT_IMG, R.layout.adapter_chat_left_image)
        addItemType(ChatMsgBean.VIEW_TYPE_RIGHT_IMG, R.layout.adapter_chat_right_image)
        maxSize = UIUtil.dp2px(HlsApp.getInstance(),170f)
    }

    override fun convert(holder: BaseViewHolder, item: ChatMsgBean) {

        when(holder.itemViewType){
            ChatMsgBean.VIEW_TYPE_LEFT_TEXT,ChatMsgBean.VIEW_TYPE_LEFT_IMG ->{
                val tvNick = holder.getView<TextView>(R.id.tv_nick)
                // Role 2 senders get a fixed prefix before their name. Other senders whose name
                // passes the mobile-number check are masked: an 11-character name such as
                // "13812345678" keeps its first three characters and everything from index 7,
                // giving "138****5678".
                if (item.role == 2){
                    tvNick.text = "易学仕-${item.sender.name}"
                }else{
                    if (StringUtil.isChinaMobile(item.sender.name)){
                        val name = item.sender.name
                        val prefix = name.substring(0,3)
                        val suffix = name.substring(7)
                        tvNick.text = "$prefix****$suffix"
                    }else{
                        tvNick.text = item.sender.name
                    }
                }
            }
        }

        when(holder.itemViewType){
            ChatMsgBean.VIEW_TYPE_TIPS -> {
                val tvChatTip = holder.itemView.findViewById<TextView>(R.id.tv_chat_tip)
                tvChatTip.text = item.message?.content
            }
            ChatMsgBean.VIEW_TYPE_LEFT_TEXT,ChatMsgBean.VIEW_TYPE_RIGHT_TEXT ->{
                holder.itemView.run {
                    findViewById<StaticRichTextView>(R.id.tv_msg).text = FaceHelper.getFaceText(item.message.content)
                    ImgLoader.displayHead(context, item.sender.portrait, findViewById<ImageView>(R.id.iv_head))
                }
            }
            ChatMsgBean.VIEW_TYPE_LEFT_IMG,ChatMsgBean.VIEW_TYPE_RIGHT_IMG ->{
                holder.itemView.run {
                    ImgLoader.displayHead(context, item.sender.portrait, findViewById<ImageView>(R.id.iv_head))

                    val ivPic = holder.getView<ImageView>(R.id.iv_pic)
                    val  params= ivPic.layoutParams
                    // A recycled image view may keep the size and bounds of the previous picture,
                    // so the layout params go back to wrap content and the bounds are zeroed
                    // before the new image loads.
                    params.height=ViewGroup.LayoutParams.WRAP_CONTENT
                    params.width=ViewGroup.LayoutParams.WRAP_CONTENT
                    ivPic.bottom=0
                    ivPic.top=0
                    ivPic.left=0
                    ivPic.right=0
                    ivPic.layoutParams=params
                    // Each side of the picture is capped at maxSize; ImageView applies these caps
                    // only when it adjusts its bounds.
                    ivPic.maxHeight = maxSize
                    ivPic.maxWidth = maxSize
                    ImgLoader.displayAdjustBounds(
                        context,
                        item.message.content,
                        ivPic,
                        0
                    )

                }
            }
        }


    }


}

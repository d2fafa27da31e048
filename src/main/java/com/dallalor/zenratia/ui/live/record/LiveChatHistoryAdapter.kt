/*
 * Binds one chat-history record to a list row, showing its send time and then either the message
 * text, a bracketed placeholder label, or a tappable image. The content is chosen from msgType: an
 * empty type or "IM:TxtMsg" shows msgContent as is, "reward" and unknown types show fixed labels,
 * and "chatImg" reads an image URL from JSON held in msgContent.
 */
package com.dallalor.zenratia.ui.live.record

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ChatMsgHistoryBean
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import org.json.JSONObject

class LiveChatHistoryAdapter :
    BaseQuickAdapter<ChatMsgHistoryBean, BaseViewHolder>(R.layout.adapter_live_chat_history) {
    override fun convert(holder: BaseViewHolder, item: ChatMsgHistoryBean) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_chat_time).text = item.sendTime
            // Rows are recycled, so visibility is reset on every bind; otherwise a row that last
            // showed an image would keep its text hidden.
            findViewById<ImageView>(R.id.iv_chat_img).visibility = View.GONE
            findViewById<TextView>(R.id.tv_chat_text).visibility = View.VISIBLE
            if (!StringUtil.isEmpty(item.msgType) && "IM:TxtMsg" != item.msgType) {  //msgType为空或者为IM:TxtMsg时 消息类型为文字
                when (item.msgType) {
                    "reward" -> {
                        findViewById<TextView>(R.id.tv_chat_text).text = "[打赏]"
                    }
                    "chatImg" -> {
                        var uploadImgUrl: String? = null
                        // A parse failure is swallowed and leaves uploadImgUrl null, and optString
                        // yields an empty string for a missing key; both cases fall through to the
                        // "[图片]" label below.
                        kotlin.runCatching {
                            val jsonObject = JSONObject(item.msgContent)
                            uploadImgUrl = jsonObject.optString("uploadImgUrl")
                        }
                        uploadImgUrl?.let { element ->
                            if (element.isNotEmpty()) {
                                findViewById<ImageView>(R.id.iv_chat_img).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_chat_text).visibility = View.GONE
                                ImgLoader.display(context, element, findViewById(R.id.iv_chat_img))
                                // Tapping opens the image pager with a one-item list, starting at
                                // index 0.
                                findViewById<ImageView>(R.id.iv_chat_img).setOnClickListener {
                                    val arrays = arrayListOf<String?>()
                                    arrays.add(uploadImgUrl)
                                    ImagePagerActivity.showActivity(context, arrays, 0, true)
                                }
                                // Because let is inline, this returns from convert itself,
                                // skipping the placeholder label set after the block.
                                return
                            }
                        }
                        findViewById<TextView>(R.id.tv_chat_text).text = "[图片]"
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_chat_text).text = "[未识别的消息]"
                    }
                }
            } else {
                findViewById<TextView>(R.id.tv_chat_text).text = item.msgContent
            }
        }
    }
}

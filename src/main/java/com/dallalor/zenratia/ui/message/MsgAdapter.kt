/*
 * Binds each MessageEntity into a row of the adapter_msg layout: type label and logo, unread dot,
 * title, time, an optional intro and action button, then a container of extra-content blocks built
 * from MsgExtraContentView. Rows are recycled, so every branch sets visibility both ways and the
 * extra container is emptied before it is refilled. This keeps state from a previously bound item
 * out of the next one. When msgType is 102, the first extra entry is drawn grey and half
 * transparent, followed by an arrow and the second entry. Other types get one block per non-null
 * entry.
 */
package com.dallalor.zenratia.ui.message

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.MessageEntity
import kotlinx.android.synthetic.main.adapter_msg.view.*

class MsgAdapter : BaseQuickAdapter<MessageEntity, BaseViewHolder>(R.layout.adapter_msg) {


    // Called for each bind; every view touched here must be fully reset, because the holder may
    // still show a different message.
    override fun convert(holder: BaseViewHolder, item: MessageEntity) {

        holder.itemView.apply {
            //消息类型
            tv_msg_type.text = item.msgTypeText
            ImgLoader.displayWithPlaceholder(
                context, item.msgTypeLogo, iv_msg_type,
                0
            )

            //消息已读未读
            if (item.readStatus == 1) {
                //已读
                view_unread.visibility = View.GONE
            } else {
                //未读
                view_unread.visibility = View.VISIBLE
            }

            //消息标题
            tv_msg_tile.text = item.msgTitle

            //消息时间
            tv_msg_time.text = item.msgTime

            //消息描述信息
            if (item.msgIntro != null) {
                // A null intro and an empty intro both hide the text view; only a non-empty string
                // is shown.
                if (item.msgIntro!!.isNotEmpty()) {
                    tv_msg_intro.visibility = View.VISIBLE
                    tv_msg_intro.text = item.msgIntro
                } else {
                    tv_msg_intro.visibility = View.GONE
                }
            } else {
                tv_msg_intro.visibility = View.GONE
            }
            //查看详情操作按钮
            if (item.btnText.isNullOrEmpty()) {
                //没有跳转按钮
                view_divider.visibility = View.GONE
                // The divider and the button label always share one visibility, set from whether
                // btnText has content.
                tv_msg_intent.visibility = View.GONE
            } else {
                //有跳转按钮
                tv_msg_intent.text = item.btnText
                // The text is assigned before the views become visible, so a recycled row never
                // shows the previous label.
                view_divider.visibility = View.VISIBLE
                tv_msg_intent.visibility = View.VISIBLE
            }

            //消息额外内容
            //移除已经添加的view
            ll_extra_container.removeAllViews()

            // Copying to a local val lets the null check smart-cast it, so the indexing and size
            // checks below compile without further null handling.
            val extraContent = item.extraContent
            if (!extraContent.isNullOrEmpty()) {
                // Made visible for any non-empty list, even when the 102 branch ends up adding
                // nothing.
                ll_extra_container.visibility = View.VISIBLE
                if (item.msgType == 102) {
                    //102课时更改
                    val extraContentView = MsgExtraContentView(context)
                    // Index 0 is read before the size check below. With exactly one entry, this
                    // view is prepared and styled but never added.
                    extraContentView.setData(extraContent[0], item)
                    val paint = Paint()
                    val colorMatrix = ColorMatrix()
                    // Saturation 0 turns the colour matrix into greyscale.
                    colorMatrix.setSaturation(0f)
                    paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
                    // The filtered paint on a hardware layer applies the greyscale to the whole
                    // composited view, including its child images and text.
                    extraContentView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                    // Halves the opacity on top of the greyscale; the second entry gets neither
                    // effect.
                    extraContentView.alpha = 0.5f
                    //只有同时存在两条内容时才展示
                    if (extraContent.size > 1) {
                        // The order of addView calls sets the order in the container: first entry,
                        // arrow, then second entry.
                        ll_extra_container.addView(
                            extraContentView,
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                        val arrowImg = ImageView(context)
                        arrowImg.setImageResource(R.drawable.icon_msg_course_change)
                        // Only top padding is set, which separates the arrow from the block above
                        // it.
                        arrowImg.setPadding(
                            0,
                            resources.getDimensionPixelSize(R.dimen.vertical_margin),
                            0,
                            0
                        )
                        ll_extra_container.addView(
                            arrowImg,
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                        val secondContentView = MsgExtraContentView(context)
                        // Only indices 0 and 1 are used in this branch; any further entries are
                        // not shown.
                        secondContentView.setData(extraContent[1], item)
                        ll_extra_container.addView(
                            secondContentView,
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    }

                } else {
                    // The index is ignored. A null element is skipped and logged instead of being
                    // passed to setData.
                    extraContent.forEachIndexed { _, msgExtraContent ->
                        if (msgExtraContent != null) {
                            val extraContentView = MsgExtraContentView(context)
                            extraContentView.setData(msgExtraContent, item)
                            ll_extra_container.addView(
                                extraContentView,
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                        } else {
                            LogUtil.writeDebug("数据有异常 msgID:${item.msgID},msgTitle:${item.msgTitle}")
                        }
                    }
                }
            } else {
                // The removeAllViews call above has already dropped old children, so hiding is all
                // that is left for a null or empty list.
                ll_extra_container.visibility = View.GONE
            }

        }
    }
}

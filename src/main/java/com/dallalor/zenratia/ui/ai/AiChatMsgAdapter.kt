/*
 * Binds AiChatMsgBean items into one of four row layouts chosen by view type: left text, right
 * text, a waiting row and a left row rendered as LaTeX through MathView. convert reads the
 * holder's view type, fills the shared time field when the layout has one, and then fills the
 * views for that type. On pad layouts, text bubbles are capped at two thirds of the RecyclerView
 * width.
 */
package com.dallalor.zenratia.ui.ai

import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.AppUtil
import io.github.kexanie.library.MathView

class AiChatMsgAdapter : BaseMultiItemQuickAdapter<AiChatMsgBean, BaseViewHolder>(null) {
    /**
     * 170 dp converted to pixels once, using the application instance, when the adapter is built.
     */
    var maxSize : Int
    init {
        addItemType(AiChatMsgBean.VIEW_TYPE_LEFT_TEXT,R.layout.adapter_ai_chat_left_text)
        addItemType(AiChatMsgBean.VIEW_TYPE_RIGHT_TEXT,R.layout.adapter_ai_chat_right_text)
        // convert has no branch for the waiting type, so these rows only get the time, if their
        // layout has that field.
        addItemType(AiChatMsgBean.VIEW_TYPE_WAITING,R.layout.adapter_ai_chat_waiting)
        addItemType(AiChatMsgBean.VIEW_TYPE_LEFT_TEXT_LaTex,R.layout.adapter_ai_chat_left_text_latex)

        maxSize = UIUtil.dp2px(HlsApp.instance, 170f)
    }
    override fun convert(holder: BaseViewHolder, item: AiChatMsgBean) {
        val type = holder.itemViewType
        // The safe call leaves layouts without a tv_time view untouched.
        val tv_time = holder.itemView.findViewById<TextView>(com.zenratia.A6072114656807.R.id.tv_time)
        tv_time?.text = item.sendTime
        when(type) {
            AiChatMsgBean.VIEW_TYPE_LEFT_TEXT -> {
                val item_layout = holder.itemView
                if(AppUtil.isFitPadUI()) {
                    val itemWidth = this.recyclerView.width
                    // Width is 0 before the RecyclerView is laid out, and then no cap is set; a
                    // width of 900 px gives a maxWidth of 600.
                    if(itemWidth > 0) {
                        item_layout.findViewById<TextView>(R.id.tv_msg).maxWidth = (itemWidth / 3.0 * 2).toInt()
                    }
                }
                item_layout.findViewById<TextView>(R.id.tv_msg).text = item.message.content
                if(AiChatMsgBean.VIEW_TYPE_LEFT_TEXT == type) {
                    // textType -1 marks an error message
                    if(-1 == item.message.textType) {
                        // Both branches set a color because holders are recycled; setting only the
                        // red one would leave a reused row red.
                        item_layout.findViewById<TextView>(R.id.tv_msg).setTextColor(item_layout.resources.getColor(R.color.tip_red))
                    }
                    else {
                        item_layout.findViewById<TextView>(R.id.tv_msg).setTextColor(item_layout.resources.getColor(R.color.gray3))
                    }
                }
            }
            AiChatMsgBean.VIEW_TYPE_RIGHT_TEXT -> {
                val item_layout = holder.itemView
                if(AppUtil.isFitPadUI()) {
                    val itemWidth = this.recyclerView.width
                    if(itemWidth > 0) {
                        item_layout.findViewById<TextView>(R.id.tv_msg).maxWidth = (itemWidth / 3.0 * 2).toInt()
                    }
                }
                item_layout.findViewById<TextView>(R.id.tv_msg).text = item.message.content
            }
            AiChatMsgBean.VIEW_TYPE_LEFT_TEXT_LaTex -> {
                val item_layout = holder.itemView
                try {
                    // Turns on automatic line breaking for the CommonHTML, HTML-CSS and SVG output
                    // before the formula text is set.
                    item_layout.findViewById<MathView>(R.id.math_view_left).config("MathJax.Hub.Config({\n"
                            + "  CommonHTML: { linebreaks: { automatic: true } },\n"
                            + "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n"
                            + "         SVG: { linebreaks: { automatic: true } }\n"
                            + "});")

                    // This row shows message.laTex, not message.content.
                    item_layout.findViewById<MathView>(R.id.math_view_left).setText(item.message.laTex)
                }
                catch (ex:Exception) {
                    ex.printStackTrace()
                    // If config or setText throws, the row shows a fixed error notice instead of
                    // the formula.
                    item_layout.findViewById<MathView>(R.id.math_view_left).setText("内容渲染出错...")
                }
            }
        }
    }

}

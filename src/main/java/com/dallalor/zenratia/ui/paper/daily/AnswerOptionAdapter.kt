/*
 * Binds answer options for daily-practice answering mode. Each row shows a serial label, the
 * option text, at most one image taken from HTML content and a check icon. Text color and icon are
 * picked from whether the option is checked, its ansStatus, isDaily and multiCheck, which chooses
 * checkbox over radio icons. The imgs list and sb builder are shared scratch buffers that are
 * reset at the start of every bind.
 */
package com.dallalor.zenratia.ui.paper.daily

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.util.TextImgUrlUtils

/**
 * 每日一练，答题模式的选项
 */
class AnswerOptionAdapter(var isDaily: Boolean = false) :
    BaseQuickAdapter<AnswerOptionBean, BaseViewHolder>(R.layout.adapter_answer_option) {
    /**
     * Reused by every bind: convert clears it before TextImgUrlUtils fills it, so it holds only
     * the current option's image URLs.
     */
    val imgs = ArrayList<String>()
    val sb = StringBuilder()
    var maxWidth = 0;
    var minSize = 0;

    /**
     * The pixel sizes are computed once from the application context and passed to every image
     * load.
     */
    init {
        maxWidth = UIUtil.dp2px(HlsApp.getInstance(), 200f)
        minSize = UIUtil.dp2px(HlsApp.getInstance(), 50f)
    }

    override fun convert(holder: BaseViewHolder, item: AnswerOptionBean) {
        val tvContent = holder.getView<TextView>(R.id.tv_answer_option)
        val ivCheck = holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_check)
        val ivImg = holder.getView<ImageView>(R.id.iv_answer_option)
        val tvSerial = holder.getView<TextView>(R.id.tv_serial)
        // The builder is reset before reuse, so a serial of "A" yields the label "A.".
        sb.setLength(0)
        sb.append(item.serial).append(".")
        tvSerial.text = sb.toString()
        imgs.clear()
        // Null or empty text becomes "", which hides the content view below.
        var content: String = if (StringUtil.isEmpty(item.text)) "" else item.text!!
        // This is a cheap guess at HTML with images: "<p>x</p>" fails it and is shown verbatim,
        // while "<img src=...>" passes and is parsed.
        var isImg = content.contains("<") && (content.contains("img") || content.contains("IMG"))
        if (isImg) {
            //获取图文混排内容
            val textAndImgs = TextImgUrlUtils.getTextAndImgsByHtml(item.text, imgs)
            // If parsing leaves no text, content keeps the raw HTML, and isImg is then narrowed to
            // whether any image URL was actually found.
            if (!StringUtil.isEmpty(textAndImgs)) content = textAndImgs
            isImg = imgs.isNotEmpty()
        }

        if (!StringUtil.isEmpty(content)) {
            tvContent.visibility = View.VISIBLE
            tvContent.text = content
        } else {
            tvContent.visibility = View.GONE
        }
        if (isImg) {
            ivImg.visibility = View.VISIBLE
            // Only the first extracted image is displayed, and any further URLs in imgs are
            // ignored.
            ImageUtil.loadImgFitToImageView(context, ivImg, imgs[0], maxWidth, minSize)
        } else {
            ivImg.visibility = View.GONE
        }
        // Every branch below sets both text colors and the icon, because rows are recycled and a
        // value left unset would keep the previous option's styling.
        if (item.check) {
            // For "0" and "2" the result also depends on isDaily, choosing between the paper_error
            // colors with an error icon and the main color with a yes icon.
            when (item.ansStatus) {
                "0" -> if (isDaily) {
                    if ("2" == item.ansStatus) {
                        tvContent.setTextColor(context.resources.getColor(R.color.paper_error))
                        tvSerial.setTextColor(context.resources.getColor(R.color.paper_error))
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_error)
                        else ivCheck.setImageResource(R.drawable.icon_radio_error)

                    } else {
                        tvContent.setTextColor(HlsApp.getMainColor())
                        tvSerial.setTextColor(HlsApp.getMainColor())
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_yes)
                        else ivCheck.setImageResource(R.drawable.icon_radio_yes)
                    }
                } else {
                    if ("0" == item.ansStatus) {
                        tvContent.setTextColor(context.resources.getColor(R.color.paper_error))
                        tvSerial.setTextColor(context.resources.getColor(R.color.paper_error))
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_error)
                        else ivCheck.setImageResource(R.drawable.icon_radio_error)
                    } else {
                        tvContent.setTextColor(HlsApp.getMainColor())
                        tvSerial.setTextColor(HlsApp.getMainColor())
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_yes)
                        else ivCheck.setImageResource(R.drawable.icon_radio_yes)
                    }
                }
                "1" -> {
                    // Status "1" always gets the correct color and correct icon, whatever isDaily
                    // is.
                    tvContent.setTextColor(context.resources.getColor(R.color.paper_correct))
                    tvSerial.setTextColor(context.resources.getColor(R.color.paper_correct))
                    if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_correct)
                    else ivCheck.setImageResource(R.drawable.icon_radio_correct)
                }
                "2" -> if (isDaily) {
                    if ("2" == item.ansStatus) {
                        tvContent.setTextColor(context.resources.getColor(R.color.paper_error))
                        tvSerial.setTextColor(context.resources.getColor(R.color.paper_error))
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_error)
                        else ivCheck.setImageResource(R.drawable.icon_radio_error)

                    } else {
                        tvContent.setTextColor(HlsApp.getMainColor())
                        tvSerial.setTextColor(HlsApp.getMainColor())
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_yes)
                        else ivCheck.setImageResource(R.drawable.icon_radio_yes)
                    }
                } else {
                    if ("0" == item.ansStatus) {
                        tvContent.setTextColor(context.resources.getColor(R.color.paper_error))
                        tvSerial.setTextColor(context.resources.getColor(R.color.paper_error))
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_error)
                        else ivCheck.setImageResource(R.drawable.icon_radio_error)
                    } else {
                        tvContent.setTextColor(HlsApp.getMainColor())
                        tvSerial.setTextColor(HlsApp.getMainColor())
                        if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_yes)
                        else ivCheck.setImageResource(R.drawable.icon_radio_yes)
                    }
                }
                else -> {
                    // Any other status value falls back to the main color and the plain selected
                    // icon.
                    tvContent.setTextColor(HlsApp.getMainColor())
                    tvSerial.setTextColor(HlsApp.getMainColor())
                    if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_yes)
                    else ivCheck.setImageResource(R.drawable.icon_radio_yes)
                }
            }
        } else {
            // Unchecked options are gray with the empty icon, regardless of ansStatus.
            tvContent.setTextColor(context.resources.getColor(R.color.real_gray3))
            tvSerial.setTextColor(context.resources.getColor(R.color.real_gray3))
            if (item.multiCheck) ivCheck.setImageResource(R.drawable.icon_checkbox_no)
            else ivCheck.setImageResource(R.drawable.icon_radio_no)
        }
    }
}

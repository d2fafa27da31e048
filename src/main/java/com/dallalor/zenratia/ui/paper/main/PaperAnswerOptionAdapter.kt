/*
 * Binds one answer option per row: a letter badge from the option's key, and the option's value
 * shown either as trimmed text or, when valueType is 2, as an image in the ImageView. Sizes follow
 * the font size stored under paper_font_size, which is read on every bind, and the badge
 * background shows whether the option is checked.
 */
package com.dallalor.zenratia.ui.paper.main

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
import com.dallalor.zenratia.util.SharePreferencesUtil

class PaperAnswerOptionAdapter : BaseQuickAdapter<AnswerOptionBean, BaseViewHolder>(R.layout.adapter_paper_answer_option) {

    val sb = StringBuilder()
    /**
     * Bounds passed to the answer image loader, in pixels converted from 200dp and 50dp when the
     * adapter is built.
     */
    var maxWidth = UIUtil.dp2px(HlsApp.instance, 200f)
    var minSize = UIUtil.dp2px(HlsApp.instance, 50f)

    override fun convert(holder: BaseViewHolder, item: AnswerOptionBean) {
        val fontSize = SharePreferencesUtil.getInteger("paper_font_size", 15)
        val tvOption = holder.getView<TextView>(R.id.tv_answer_option)
        val ivOption = holder.getView<ImageView>(R.id.iv_answer_option)
        val tvSerial = holder.getView<TextView>(R.id.tv_serial)
        val params = tvSerial.layoutParams
        try {
            val option = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            // key indexes the 52-letter string, so 0 gives A and 26 gives a; a key outside 0 to 51
            // throws, is caught, and leaves the badge text unchanged.
            tvSerial.text = option[item.key].toString()
        } catch (e: Exception) {

        }

        // With the default size 15 the badge text is 13sp and the badge a 22dp square, so width
        // and height stay equal as the size changes.
        tvSerial.textSize = fontSize.toFloat() - 2
        params.width = UIUtil.dp2px(context, fontSize + 7f)
        params.height = params.width
        val option = if (StringUtil.isEmpty(item.value)) "" else item.value
        if (StringUtil.isEmpty(option)) {
            tvOption.visibility = View.GONE
        } else {
            if (item.valueType == null || item.valueType != 2) {
                tvOption.visibility = View.VISIBLE
                tvOption.text = option?.trim()
                tvOption.textSize = fontSize.toFloat()
            } else {
                tvOption.visibility = View.GONE
            }
        }
        if (item.valueType == null || item.valueType != 2 || StringUtil.isEmpty(option)) {
            ivOption.visibility = View.GONE
        } else {
            ivOption.visibility = View.VISIBLE
            ImageUtil.loadPaperAnswerImg(context, ivOption, option, maxWidth, minSize)
        }
        if(item.check){
            tvSerial.setBackgroundResource(R.drawable.circle_answer_done)
        }else{
            tvSerial.setBackgroundResource(R.drawable.circle_answer_not_done)
        }
    }
}

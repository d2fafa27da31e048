/*
 * Renders one course row in a sub-group: logo, formatted name, an expiry badge and a status line.
 * The status line shows the end time for expired courses (isValid 2). It shows a gray not-studied
 * text when the last record lacks a name or type. Otherwise it shows the last studied content in
 * the app's main color.
 */
package com.dallalor.zenratia.ui.study.index

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.util.AppUtil

class StudySubProdItemAdapter(
        aContext: Context
) : BaseQuickAdapter<StudyBean, BaseViewHolder>(R.layout.adapter_study_sub_prod_item) {

    /**
     * Both colors are resolved once in init from the constructing context, so binding a row does
     * not look them up again.
     */
    var colorGray: Int = 0
    var colorNormal: Int = 0

    init {
        val res = aContext.resources
        colorGray = res.getColor(R.color.gray9)
        colorNormal = res.getColor(R.color.gray3)
    }

    override fun convert(holder: BaseViewHolder, item: StudyBean) {
        with(holder.itemView) {
            ImgLoader.display(context, item.prodLogo, findViewById(R.id.iv_logo))
            findViewById<TextView>(R.id.tv_name).text = AppUtil.formatChars(item.prodName)

            // Permanent courses never show the expiry badge; other courses show it only when
            // isValid is 2.
            if (item.prodIsPermanent == 1) {
                findViewById<ImageView>(R.id.iv_study_invalid).visibility = View.GONE
            } else {
                if (item.isValid == 2) {
                    findViewById<ImageView>(R.id.iv_study_invalid).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_study_invalid).visibility = View.GONE
                }
            }

            if (item.isValid == 2) {
                findViewById<TextView>(R.id.tv_last_study).setTextColor(colorGray)
                findViewById<TextView>(R.id.tv_last_study).text = "过期时间： ${item.validEndTime}"
            } else {
                // Both the content name and the content type must be present; a null record counts
                // as empty for both checks.
                if (item.lastStudyRecord?.prodContentName.isNullOrEmpty() || item.lastStudyRecord?.contentType.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_last_study).text = "未学习"
                    findViewById<TextView>(R.id.tv_last_study).setTextColor(colorGray)
                } else {
                    findViewById<TextView>(R.id.tv_last_study).setTextColor(HlsApp.mainColor)
                    val lastText = AppUtil.formatChars(item.lastStudyRecord.prodContentName)
                    val spanStr = SpannableString("上次学习：$lastText")
                    // The label prefix is five characters long, so the span from 0 to 5 colors
                    // only the prefix with colorNormal. The content name keeps the main color set
                    // on the view.
                    spanStr.setSpan(ForegroundColorSpan(colorNormal), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.tv_last_study).text = spanStr
                }
            }

        }
    }
}

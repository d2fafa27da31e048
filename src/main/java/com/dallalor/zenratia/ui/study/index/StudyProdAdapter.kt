/*
 * Binds each StudyBean to one row of the study product list: logo, a title with optional tag
 * labels, validity text, an expired badge and a last-study line. Colors are read once when the
 * adapter is built, and a labels list is rebuilt for each tagged row. Package products replace the
 * last-study line with an expand prompt.
 */
package com.dallalor.zenratia.ui.study.index

import android.content.Context
import android.graphics.Color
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
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.util.TxtStyleBean

import java.util.ArrayList

class StudyProdAdapter(aContext: Context) :
    BaseQuickAdapter<StudyBean, BaseViewHolder>(R.layout.adapter_study_prod) {

    /**
     * One buffer shared by all rows. It is cleared before each tagged row is built and is not used
     * for rows without tags.
     */
    val labels = ArrayList<TxtStyleBean>()
    /**
     * Resolved once from the given context instead of on every bind.
     */
    var colorGray = aContext.resources.getColor(R.color.gray9)
    var colorNormal = aContext.resources.getColor(R.color.gray3)
    var colorLabel = aContext.resources.getColor(R.color.color_price)

    override fun convert(holder: BaseViewHolder, item: StudyBean) {
        val itemView = holder.itemView

        ImgLoader.display(itemView.context, item.prodLogo, itemView.findViewById(R.id.iv_logo))

        // Rows with tags get each tag in upper case as a styled label next to the name; rows
        // without tags get plain name text.
        if (!item.tags.isNullOrEmpty()) {
            labels.clear()
            for (tag in item.tags!!) {
                labels.add(TxtStyleBean(tag.uppercase(), colorLabel, Color.WHITE))
            }
            StyleUtil.setStudyProdTitle(
                itemView.findViewById(R.id.tv_name),
                AppUtil.formatChars(item.prodName),
                labels
            )
        } else {
            itemView.findViewById<TextView>(R.id.tv_name).text = AppUtil.formatChars(item.prodName)
        }

        // A permanent product shows fixed orange text. Any other product shows validEndTime
        // followed by a suffix in gray.
        if (item.prodIsPermanent == 1) {
            itemView.findViewById<TextView>(R.id.tv_time).text = "永久有效"
            itemView.findViewById<TextView>(R.id.tv_time)
                .setTextColor(itemView.context.resources.getColor(R.color.color_orange))
        } else {
            itemView.findViewById<TextView>(R.id.tv_time).text = "${item.validEndTime} 前有效"
            itemView.findViewById<TextView>(R.id.tv_time)
                .setTextColor(itemView.context.resources.getColor(R.color.gray9))
        }

        // A permanent product never shows the invalid badge, whatever its isValid value.
        if (item.prodIsPermanent == 1) {
            itemView.findViewById<ImageView>(R.id.iv_study_invalid).visibility = View.GONE
        } else if (item.isValid == 2) {// 2:过期课程
            itemView.findViewById<ImageView>(R.id.iv_study_invalid).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_study_invalid).visibility = View.GONE
        }

        // Package rows show the activity flag and a prompt in the app's main color instead of a
        // study record.
        if (item.prodIsPackage == 1) {
            itemView.findViewById<TextView>(R.id.tv_activity_flag).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_last_study).text = "点击可展开课程包>>"
            itemView.findViewById<TextView>(R.id.tv_last_study)
                .setTextColor(HlsApp.mainColor)
        } else {
            itemView.findViewById<TextView>(R.id.tv_activity_flag).visibility = View.GONE
            // Uses prodContentName and falls back to contentName when the first is null or empty.
            var lastStudyName = item.lastStudyRecord?.prodContentName

            if (lastStudyName.isNullOrEmpty()) {
                lastStudyName = item.lastStudyRecord?.contentName
            }

            var lastStudyType = item.lastStudyRecord?.contentType

            // Both a name and a content type are needed; if either is missing, the row shows the
            // gray not-studied text.
            if (lastStudyName.isNullOrEmpty() || lastStudyType.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_last_study).text = "未学习"
                itemView.findViewById<TextView>(R.id.tv_last_study)
                    .setTextColor(colorGray)
            } else {
                itemView.findViewById<TextView>(R.id.tv_last_study)
                    .setTextColor(HlsApp.mainColor)

                val sequence = "上次学习：${AppUtil.formatChars(lastStudyName)}"
                val ss = SpannableString(sequence)
                // Indices 0 to 5 cover the five-character prefix, four characters plus a
                // full-width colon. The prefix gets colorNormal, and the studied name keeps the
                // main color set above.
                ss.setSpan(
                    ForegroundColorSpan(colorNormal),
                    0,
                    5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.tv_last_study).text = ss
            }
        }
    }

}

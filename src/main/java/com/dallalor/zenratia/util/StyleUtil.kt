/*
 * Builds styled text for TextViews: rows of rounded, padded labels followed by a title, and a
 * homework review status line whose parts are colored by reviewer and rating. The label setters
 * each append one label unit plus a space per entry through SimplifySpanBuild, then set the built
 * result. They differ only in font size and in whether the colors come from each entry or from
 * main_color with a border. The status setter keeps state in this object between calls: a shared
 * StringBuilder and rating colors that are loaded once.
 */
package com.dallalor.zenratia.util

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.dallalor.core.myspan.SimplifySpanBuild
import com.dallalor.core.myspan.SpecialLabelUnit
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.HomeWorkDetailBean

object StyleUtil {
    /**
     * Rating colors for levels 1 to 4. A value of 0 means the color is not loaded yet;
     * setHomeWorkSubmitStatus reads it from resources the first time that level appears.
     */
    var colorLevel1 = 0
    var colorLevel2 = 0
    var colorLevel3 = 0
    var colorLevel4 = 0
    /**
     * Shared buffer used by setHomeWorkSubmitStatus. It is cleared with setLength(0) before each
     * reviewed message is built.
     */
    val sb = StringBuilder()
    fun setProdLabel(textView: TextView, prodMarks: ArrayList<String?>?) {
        // A null or empty list clears the text instead of leaving old labels in place.
        if (prodMarks == null || prodMarks.isEmpty()) {
            textView.text = ""
            return
        }
        val context = textView.context
        val builder = SimplifySpanBuild(context, textView)
        // Padding is 2dp converted to px. Horizontal padding is twice that, and the corner radius
        // equals it.
        val padding = UIUtil.dp2px(context, 2f)
        // Every product label uses main_color for its text and border on a transparent background,
        // so only the label text varies.
        val color = context.resources.getColor(R.color.main_color)
        for (item in prodMarks) {
            builder.appendSpecialUnit(
                SpecialLabelUnit(item, color, 10f, Color.TRANSPARENT)
                    .showBorder(color, context.resources.getDimensionPixelSize(R.dimen.divider))
                    .setPadding(padding)
                    .setPaddingLeft(padding * 2)
                    .setPaddingRight(padding * 2)
                    .setLabelBgRadius(padding)
                    .setGravity(2) // center
            ).appendNormalText(" ")
        }
        textView.text = builder.build()
    }

    fun setHomeWorkTitle(
        textView: TextView,
        title: String?,
        labels: ArrayList<TxtStyleBean>? = null
    ) {
        // With no labels the plain title is shown; no builder is created.
        if (labels.isNullOrEmpty()) {
            textView.text = title
            return
        }
        val context = textView.context
        val builder = SimplifySpanBuild(context, textView)
        val padding = UIUtil.dp2px(context, 2f)
        for (item in labels) {
            builder.appendSpecialUnit(
                SpecialLabelUnit(item.txt, item.txtColor, 11f, item.bgColor)
                    .setPadding(padding)
                    .setPaddingLeft(padding * 2)
                    .setPaddingRight(padding * 2)
                    .setLabelBgRadius(padding)
                    .setGravity(2) // center
            ).appendNormalText(" ")
        }
        // The title comes after the labels, so labels [A, B] give "A B title", with each label
        // followed by one space.
        builder.appendNormalText(title)
        textView.text = builder.build()
    }


    fun setHomeWorkSubmitStatus(textView: TextView, item: HomeWorkDetailBean) {
        // The yellow "submitted" prompt shows when there is no submit info, or when neither
        // commentsStatus nor evaluateStatus equals 1.
        if (item.submitInfo == null || (item.submitInfo!!.commentsStatus != 1 && item.submitInfo!!.evaluateStatus != 1)) {

            textView.text = "您的作业已提交…"
            textView.setTextColor(textView.context.resources.getColor(R.color.color_yellow))
            return
        }
        // Both reviewed branches use gray as the base color; spans then recolor the reviewer name
        // and the rating word.
        textView.setTextColor(textView.context.resources.getColor(R.color.gray3))
        val submitInfo = item.submitInfo
        sb.setLength(0)
        // The rating message is used only when the level is non-null and non-zero; otherwise the
        // plain "reviewed" message follows.
        if (submitInfo!!.evaluateLevel != null && submitInfo.evaluateLevel!! != 0) {
            //评级
            sb.append(if (submitInfo.evaluateEmployeeName.isNullOrEmpty()) "老师" else submitInfo.evaluateEmployeeName!!)
                .append("为你献上了")
            var evaluateLevel = ""
            var evaluateColor = 0
            // Levels outside 1..4 leave the rating word empty and the color 0.
            when (submitInfo.evaluateLevel) {
                1 -> {
                    if (colorLevel1 == 0) {
                        colorLevel1 = textView.resources.getColor(R.color.home_work_level_1)
                    }
                    evaluateColor = colorLevel1
                    evaluateLevel = "优秀"
                }
                2 -> {
                    if (colorLevel2 == 0) {
                        colorLevel2 = textView.resources.getColor(R.color.home_work_level_2)
                    }
                    evaluateColor = colorLevel2
                    evaluateLevel = "良好"
                }
                3 -> {
                    if (colorLevel3 == 0) {
                        colorLevel3 = textView.resources.getColor(R.color.home_work_level_3)
                    }
                    evaluateColor = colorLevel3
                    evaluateLevel = "合格"
                }
                4 -> {
                    if (colorLevel4 == 0) {
                        colorLevel4 = textView.resources.getColor(R.color.home_work_level_4)
                    }
                    evaluateColor = colorLevel4
                    evaluateLevel = "不合格"
                }
            }

            // Levels 1 to 4 get "的评级,"; any other level gets only "评级," after the empty word.
            if (submitInfo.evaluateLevel!! in 1..4) {
                sb.append(evaluateLevel).append("的评级,")
            } else sb.append(evaluateLevel).append("评级,")
            // Every level below 4 gets the "go and look" ending, including values outside 1..4;
            // levels 4 and above get the "keep trying" ending.
            if (submitInfo.evaluateLevel!! < 4) {
                sb.append("快去看看吧")
            } else {
                sb.append("还需要再接再厉呀")
            }
            val spanString = SpannableString(sb)
            // The reviewer name span runs from 0 to the start of the offering phrase. For example,
            // the default name "老师" gives span 0..2.
            spanString.setSpan(
                ForegroundColorSpan(HlsApp.mainColor),
                0, sb.indexOf("为你献上了"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The rating span starts just after the five-character phrase and ends at "的评级". For
            // level 1 with name "老师", the text is "老师为你献上了优秀的评级,…", so the span covers 7..9.
            if (submitInfo.evaluateLevel!! in 0..4)
                spanString.setSpan(
                    ForegroundColorSpan(evaluateColor),
                    sb.indexOf("为你献上了") + 5,
                    sb.indexOf("的评级"),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            textView.text = spanString
        } else {
            // The name is commentsEmployeeName, falling back to evaluateEmployeeName, and then to
            // "老师" if the result is null or empty.
            sb.append(
                (submitInfo.commentsEmployeeName ?: submitInfo.evaluateEmployeeName).run {
                    if (this.isNullOrEmpty()) "老师" else this
                }
            ).append("已批阅，快去看看吧~")
            val spanString = SpannableString(sb)
            // The name span runs from 0 to the start of "已批阅", so only the reviewer is colored
            // main color.
            spanString.setSpan(
                ForegroundColorSpan(HlsApp.mainColor),
                0,
                sb.indexOf("已批阅"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView.text = spanString
        }
    }

    /**
     * Works like setHomeWorkTitle, but its labels are drawn at size 10 instead of 11.
     */
    fun setProdCatalogTitle(textView: TextView, title: String?, labels: ArrayList<TxtStyleBean>? = null) {
        if (labels.isNullOrEmpty()) {
            textView.text = title
            return
        }
        val context = textView.context
        val builder = SimplifySpanBuild(context, textView)
        val padding = UIUtil.dp2px(context, 2f)
        for (item in labels) {
            builder.appendSpecialUnit(
                SpecialLabelUnit(item.txt, item.txtColor, 10f, item.bgColor)
                    .setPadding(padding)
                    .setPaddingLeft(padding * 2)
                    .setPaddingRight(padding * 2)
                    .setLabelBgRadius(padding)
                    .setGravity(2) // center
            ).appendNormalText(" ")
        }
        builder.appendNormalText(title)
        textView.text = builder.build()
    }

    /**
     * Works like setHomeWorkTitle, but its labels are drawn at size 12, the largest of the title
     * setters.
     */
    fun setStudyProdTitle(textView: TextView, title: String?, labels: ArrayList<TxtStyleBean>? = null) {
        if (labels.isNullOrEmpty()) {
            textView.text = title
            return
        }
        val context = textView.context
        val builder = SimplifySpanBuild(context, textView)
        val padding = UIUtil.dp2px(context, 2f)
        for (item in labels) {
            builder.appendSpecialUnit(
                SpecialLabelUnit(item.txt, item.txtColor, 12f, item.bgColor)
                    .setPadding(padding)
                    .setPaddingLeft(padding * 2)
                    .setPaddingRight(padding * 2)
                    .setLabelBgRadius(padding)
                    .setGravity(2) // center
            ).appendNormalText(" ")
        }
        builder.appendNormalText(title)
        textView.text = builder.build()
    }
}

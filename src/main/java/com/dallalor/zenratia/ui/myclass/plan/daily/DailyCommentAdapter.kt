/*
 * Binds each comment item to a row by rendering its HTML content in a web view that swallows long
 * clicks, then filling two text views with a role-dependent heading and a hyphen-joined role and
 * user name.
 */
package com.dallalor.zenratia.ui.myclass.plan.daily

import android.view.View.OnLongClickListener
import android.webkit.WebView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DailyCommentItemBean
import com.dallalor.zenratia.util.AppUtil

class DailyCommentAdapter :
    BaseQuickAdapter<DailyCommentItemBean, BaseViewHolder>(R.layout.adapter_daily_comment) {
    /**
     * One builder is shared by every bind call instead of being created per row.
     */
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: DailyCommentItemBean) {
        val webView = holder.itemView.findViewById<WebView>(R.id.web_view_comment)
        AppUtil.setWebView(webView)
        // Consume long clicks so the comment web view shows no selection menu
        holder.itemView.findViewById<WebView>(R.id.web_view_comment).setOnLongClickListener(OnLongClickListener { true })
        holder.itemView.findViewById<WebView>(R.id.web_view_comment).setLongClickable(false)
        holder.itemView.findViewById<WebView>(R.id.web_view_comment).loadDataWithBaseURL(
            null,
            AppUtil.getNoMarginHtmlData(item.content),
            "text/html",
            "utf-8",
            null
        )
        // Only an exact match of the role string selects the first heading; any other value gets
        // the second.
        if (item.role == "班主任") {
            holder.itemView.findViewById<TextView>(R.id.tv_role).setText("班主任评语")
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_role).setText("老师评语")
        }
        // Clearing is required because the builder outlives each call; for role A and user B the
        // label is then exactly A-B, not appended to earlier rows.
        sb.setLength(0)
        sb.append(item.role).append("-").append(item.userName)
        holder.itemView.findViewById<TextView>(R.id.tv_name).setText(sb.toString())
    }
}

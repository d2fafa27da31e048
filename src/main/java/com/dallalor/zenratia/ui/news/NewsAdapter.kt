/*
 * Binds each NewsBean to an adapter_news row: the title and type name as text, an optional label,
 * an optional thumbnail and a formatted send date.
 */
package com.dallalor.zenratia.ui.news

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.NewsBean
import kotlinx.android.synthetic.main.adapter_news.view.*

class NewsAdapter : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.adapter_news) {

    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        holder.itemView.tv_title.text = item.title
        holder.itemView.tv_type_name.text = item.typeName
        if (item.flag == null) {
            holder.itemView.news_label.visibility = View.GONE
        } else {
            if (item.flag.isNotEmpty()) {
                holder.itemView.news_label.setData(item.flag)
                // The label is given any non-empty flag but is shown only when the flag contains
                // "置顶" or "热门"; in every other case it is hidden.
                if (item.flag.contains("置顶") || item.flag.contains("热门")) {
                    holder.itemView.news_label.visibility = View.VISIBLE
                } else {
                    holder.itemView.news_label.visibility = View.GONE
                }
            } else {
                holder.itemView.news_label.visibility = View.GONE
            }
        }

        if (item.litpic == null || item.litpic.isEmpty()) {
            holder.itemView.iv_pic.visibility = View.GONE
        } else {
            holder.itemView.iv_pic.visibility = View.VISIBLE
            val picUrl = if (item.litpic.startsWith("http")) {
                item.litpic
            } else {
                "http:" + item.litpic
            }
            ImgLoader.displayWithPlaceholder(holder.itemView.context, picUrl, holder.itemView.iv_pic, R.drawable.default_square_img)
        }
        try {
            // senddate holds seconds, so "1600000000" becomes 1600000000000 ms. A non-numeric
            // value makes toLong throw, and the raw string is shown instead.
            holder.itemView.tv_date.text = TimeUtil.getyMdForamtStr(item.senddate.toLong() * 1000)
        } catch (e: Exception) {
            holder.itemView.tv_date.text = item.senddate
        }
    }
}

/*
 * Binds follow-up message rows: the text is shown either in a plain TextView or, when judged rich
 * text, in a WebView created on demand inside the row, and the images are shown as a grid through
 * a nested ImagePostionAdapter. The rich-text decision is cached on the item in isMyRichText, so
 * it is worked out once per item rather than on every bind. Tapping a thumbnail opens
 * ImagePagerActivity at that image's position.
 */
package com.dallalor.zenratia.ui.myclass.follow

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.FollowMsgBean
import com.dallalor.zenratia.ui.ImagePostionAdapter
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil

class FollowMsgAdapter: BaseQuickAdapter<FollowMsgBean, BaseViewHolder>(R.layout.adapter_study_follow_msg, null) {

    /**
     * Grid column count: 8 on the pad layout, 5 otherwise.
     */
    val spanCount: Int = if (AppUtil.isFitPadUI()) 9 - 1 else 6 - 1

    override fun convert(holder: BaseViewHolder, item: FollowMsgBean) {

        // Recycled rows keep any WebView added by an earlier bind, so looking it up first means
        // each row view gets at most one WebView, which is then reused.
        var webView: WebView? = null

        holder.itemView.findViewById<LinearLayout>(R.id.ll_follow_content).apply {
            findViewById<WebView>(R.id.web_follow_content).let {
                if (it != null) webView = it
            }
        }

        // Null or empty text hides both the plain and the rich views.
        if (item.trackTxt.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_follow_content).visibility = View.GONE
            webView?.visibility = View.GONE
        } else {
            // Null means not yet decided. Example: content that isRichText rejects but that has
            // isPlainText == 2 is still treated as rich.
            if (item.isMyRichText == null) {
                // 首次根据内容判断是否为富文本
                item.isMyRichText = StringUtil.isRichText( item.trackTxt)
                if (item.isMyRichText == false) {
                    // 再根据isPlainText字段判断
                    item.isMyRichText = (item.isPlainText == 2)
                }
            }

            if (item.isMyRichText == true) {
                holder.itemView.findViewById<TextView>(R.id.tv_follow_content).visibility = View.GONE
                // The new WebView is given the web_follow_content id so that later binds of this
                // row find and reuse it.
                if (null == webView) {
                    webView = WebView(holder.itemView.context).apply {
                        id = R.id.web_follow_content
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_follow_content).addView(this)
                        AppUtil.setWebView(this, 0, -1, 14)
                        // 禁止长按复制功能
                        setOnLongClickListener { view -> true }
                        isLongClickable = false
                    }
                }
                webView?.visibility = View.VISIBLE

                val htmlData = AppUtil.getNoMarginHtmlData(item.trackTxt.toString())
                webView?.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_follow_content).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_follow_content).text = item.trackTxt
                webView?.visibility = View.GONE
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tv_time).text = item.createdAt
        holder.itemView.findViewById<TextView>(R.id.tv_type).text = item.createUserName
        // A null or empty list hides the grid.
        var trackImg = item.trackImg
        if (null == trackImg || trackImg.isEmpty()) {
            holder.itemView.findViewById<RecyclerView>(R.id.rv_grid_image).visibility = View.GONE
        } else {
            holder.itemView.findViewById<RecyclerView>(R.id.rv_grid_image).visibility = View.VISIBLE

            // A new adapter is built on every bind, and a click passes the item's whole URL list
            // with the tapped position; delete is a no-op.
            val imgAdapter = ImagePostionAdapter(object : ImagePostionAdapter.ImagePositionClickListener {
                override fun clickPic(bean: ImageBean, postion: Int) {
                    showLargeImage(item.trackImg, postion)
                }

                override fun delPic(bean: ImageBean, postion: Int) {

                }
            }, false)

            val imgList = ArrayList<ImageBean>()
            for (url in trackImg) {
                val imageBean = ImageBean()
                imageBean.fileUrl = url
                imgList.add(imageBean)
            }
            imgAdapter.data = imgList
            holder.itemView.findViewById<RecyclerView>(R.id.rv_grid_image).adapter = imgAdapter
            // The layout manager is replaced on every bind using spanCount columns.
            holder.itemView.findViewById<RecyclerView>(R.id.rv_grid_image).layoutManager = GridLayoutManager(holder.itemView.context, spanCount)
        }
    }

    private fun showLargeImage(urlList: ArrayList<String>, position:Int) {
        // The last argument is true only when there are fewer than two URLs, e.g. a single image
        // passes true.
        ImagePagerActivity.showActivity(context, urlList, position, urlList.size < 2)
    }
}

/*
 * Shows a bottom dialog with a four-column grid of share targets and sends a web-page share built
 * from the given url, title, description and image. onCreate binds the list from initData to a
 * ShareTypeAdapter and sends item taps to clickItem. clickItem fills a ShareParams and passes it
 * to WeChatUtil or QQUtil depending on the tapped type. The constructor values sit in mutable
 * properties that are read only at tap time, so changes made before the tap are what gets shared.
 */
package com.dallalor.zenratia.ui.news

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager

import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.share.ShareParams
import com.dallalor.zenratia.ui.share.ShareTypeAdapter
import com.dallalor.zenratia.ui.share.ShareTypeBean
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.WeChatUtil
import kotlinx.android.synthetic.main.dialog_share_common.*

class NewsShareDialog(
    activity: BaseActivity,
    url: String,
    title: String,
    desc: String? = null,
    imageUrl: String? = null
) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {
    var activity: BaseActivity = activity
    var url: String = url
    var title: String = title
    var desc: String? = desc
    var imageUrl: String? = imageUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // window can be null, so the flag and transparent status bar are applied only when it
        // exists.
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
        // The layout must be set before rv_share and tv_cancel are accessed below, or those
        // synthetic lookups find no views.
        setContentView(R.layout.dialog_share_common)
        // A span of 4 matches the four entries from initData, so they fill a single row.
        rv_share.layoutManager =
            GridLayoutManager(
                activity,
                4
            )
        val list = initData()
        tv_cancel.setOnClickListener(this)
        val adapter = ShareTypeAdapter()
        adapter.data = list
        rv_share.adapter = adapter
        // Only the position is used, and it is looked up in the adapter so the tapped bean is the
        // one bound to that cell.
        adapter.setOnItemClickListener { adapterT, view, position ->
            clickItem(adapter.getItem(position))
        }
    }

    private fun clickItem(item: ShareTypeBean) {
        val params = ShareParams()
        params.title = title
        params.siteUrl = url
        params.type = ShareParams.TYPE_WEB_PAGE

        params.imageUrl = imageUrl
        // A null or empty description falls back to a text built from the app name, so the share
        // always carries some text.
        if (desc != null && desc!!.isNotEmpty()) {
            params.text = desc
        } else {
            params.text = "${HlsApp.instance.appName}是示例公司旗下在线学习平台"
        }
        // A type outside these four branches sends nothing, but the dialog is still dismissed
        // below.
        when (item.type) {
            ShareTypeBean.TYPE_WEIXIN -> {
                //分享到微信好友
                params.wxScene = 0
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_WX_CIRCLE -> {
                //分享到微信朋友圈
                params.wxScene = 1
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_QQ -> {
                //分享到QQ好友
                params.qqScene = 1
                QQUtil.sendShare(activity, params)
            }
            ShareTypeBean.TYPE_QQ_ZONE -> {
                //分享到QQ空间
                params.qqScene = 2
                QQUtil.sendShare(activity, params)
            }
        }
        dismiss()
    }

    // The order of additions sets the order of cells in the grid, from left to right.
    private fun initData(): ArrayList<ShareTypeBean> {
        val list = arrayListOf<ShareTypeBean>()
        val weixin = ShareTypeBean()
        weixin.type = ShareTypeBean.TYPE_WEIXIN
        weixin.text = "微信好友"
        weixin.imgRes = R.drawable.icon_share_weixin
        list.add(weixin)
        val wx_circle = ShareTypeBean()
        wx_circle.type = ShareTypeBean.TYPE_WX_CIRCLE
        wx_circle.text = "朋友圈"
        wx_circle.imgRes = R.drawable.icon_share_wx_circle
        list.add(wx_circle)
        val qq = ShareTypeBean()
        qq.type = ShareTypeBean.TYPE_QQ
        qq.text = "QQ好友"
        qq.imgRes = R.drawable.icon_share_qq
        list.add(qq)
        val qq_zone = ShareTypeBean()
        qq_zone.type = ShareTypeBean.TYPE_QQ_ZONE
        qq_zone.text = "QQ空间"
        qq_zone.imgRes = R.drawable.icon_share_qq_zone
        list.add(qq_zone)
        return list
    }

    // Only the cancel view is matched, and clicks from any other view are ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_cancel -> dismiss()
        }
    }
}

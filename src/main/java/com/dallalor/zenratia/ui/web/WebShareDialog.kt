/*
 * Shows a bottom share panel for a web page with four fixed targets in a four-column grid.
 * onCreate makes the status bar transparent, inflates the layout, fills the adapter from initData
 * and routes item taps to clickItem. clickItem builds ShareParams from the constructor's url,
 * title, desc and icon, picks WeChat or QQ and a scene value by the item's type, and then
 * dismisses. The cancel view only dismisses.
 */
package com.dallalor.zenratia.ui.web

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.share.ShareParams
import com.dallalor.zenratia.ui.share.ShareTypeAdapter
import com.dallalor.zenratia.ui.share.ShareTypeBean
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.WeChatUtil
import kotlinx.android.synthetic.main.dialog_share_common.*

class WebShareDialog(
    var activity: Activity, var url: String, var title: String, var desc: String? = null, var icon: String? = null
) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window flags are only set when the dialog has a window.
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_share_common)
        rv_share.layoutManager = GridLayoutManager(activity, 4)
        val list: ArrayList<ShareTypeBean> = initData()
        tv_cancel.setOnClickListener(this)
        val adapter = ShareTypeAdapter()
        adapter.data = list
        rv_share.adapter = adapter
        // The bean is fetched again from the adapter by position i, so its type alone decides the
        // share target.
        adapter.setOnItemClickListener { t, view, i ->
            clickItem(adapter.getItem(i))
        }
    }

    private fun clickItem(item: ShareTypeBean) {
        val params = ShareParams()
        params.title = title
        params.siteUrl = url
        params.type = ShareParams.TYPE_WEB_PAGE
        params.imageUrl = icon
        // A null or empty desc falls back to a fixed text built from the app name.
        if (desc?.isNotEmpty() == true)
            params.text = desc
        else {
            params.text = HlsApp.instance.appName + "是好老师旗下在线学习平台"
        }
        // wxScene is 0 for the WeChat friend item and 1 for the Moments item. qqScene is 1 for the
        // QQ friend item and 2 for the Qzone item. A type outside these four shares nothing, but
        // the dialog is still dismissed.
        when (item.type) {
            ShareTypeBean.TYPE_WEIXIN -> {
                params.wxScene = 0
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_WX_CIRCLE -> {
                params.wxScene = 1
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_QQ -> {
                params.qqScene = 1
                QQUtil.sendShare(activity, params)
            }
            ShareTypeBean.TYPE_QQ_ZONE -> {
                params.qqScene = 2
                QQUtil.sendShare(activity, params)
            }
        }
        dismiss()
    }

    // The list order sets the grid order: WeChat friend, Moments, QQ friend, Qzone. Each bean
    // carries the type that clickItem switches on, a label and an icon.
    private fun initData(): ArrayList<ShareTypeBean> {
        val list = ArrayList<ShareTypeBean>()
        val bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_WEIXIN
        bean.text = "微信好友"
        bean.imgRes = R.drawable.icon_share_weixin
        list.add(bean)

        val bean1 = ShareTypeBean()
        bean1.type = ShareTypeBean.TYPE_WX_CIRCLE
        bean1.text = "朋友圈"
        bean1.imgRes = R.drawable.icon_share_wx_circle
        list.add(bean1)

        val bean2 = ShareTypeBean()
        bean2.type = ShareTypeBean.TYPE_QQ
        bean2.text = "QQ好友"
        bean2.imgRes = R.drawable.icon_share_qq
        list.add(bean2)

        val bean3 = ShareTypeBean()
        bean3.type = ShareTypeBean.TYPE_QQ_ZONE
        bean3.text = "QQ空间"
        bean3.imgRes = R.drawable.icon_share_qq_zone
        list.add(bean3)

        return list
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_cancel -> {
                dismiss()
            }
        }
    }
}

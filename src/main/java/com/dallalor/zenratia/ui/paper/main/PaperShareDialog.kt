/*
 * Bottom dialog that offers five share targets in a four-column grid and, on a tap, builds
 * ShareParams for the exercise and hands them to the matching sharing helper before closing.
 * onCreate sets up the window, the layout and an adapter filled from initData; clickItem fills the
 * shared title, link and text, then overrides fields per target. The cancel button only dismisses.
 */
package com.dallalor.zenratia.ui.paper.main

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.AESOperator
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.share.ShareParams
import com.dallalor.zenratia.ui.share.ShareTypeAdapter
import com.dallalor.zenratia.ui.share.ShareTypeBean
import com.dallalor.zenratia.util.CropWxUtil
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.WeChatUtil
import kotlinx.android.synthetic.main.dialog_share_common.*

/**
 * 试卷分享弹框
 */
class PaperShareDialog(var activity: BaseActivity, var exerciseID: String, var groupID: String, var shareTitle: String) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor only takes effect when the window has FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
        // so the flag is added before the color is set.
        window?.run {
            // 由窗口绘制系统栏背景
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = 0 // 透明
        }
        setContentView(R.layout.dialog_share_common)
        rv_share.layoutManager = GridLayoutManager(activity, 4)
        val data = initData()
        tv_cancel.setOnClickListener(this)
        val adapter = ShareTypeAdapter()
        adapter.data = data
        rv_share.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(adapter.getItem(position))
        }
    }

    private fun clickItem(data: ShareTypeBean) {
        val params = ShareParams()
        params.title = shareTitle
        // 如果没有试卷标题，默认标题为加密后的试卷id
        if (shareTitle.isEmpty()) {
            val text = exerciseID
            // Newlines are stripped from the encrypted text so the title stays on one line.
            params.title = AESOperator.encrypt(text).replace("\n", "")
        }
        var text =  "https://share.example/questionShare/exShare.html?exerciseID=$exerciseID"
        params.siteUrl = text
        // Type 0 is kept for TYPE_WX_CIRCLE, TYPE_QQ and TYPE_QQ_ZONE, which send siteUrl and
        // text; TYPE_WEIXIN and TYPE_CROP_WX switch to type 3 with a mini-program path, ID and
        // thumbnail bitmap.
        params.type = 0
        params.text = "你敢说自己是学霸？我从${HlsApp.instance.appName}找道题来考考你。"
        LogUtil.writeDebug("分享链接:" + params.siteUrl)
        if (data.type == ShareTypeBean.TYPE_WEIXIN) {
            // wxScene picks the destination for WeChatUtil: 0 for this friend target, 1 for
            // TYPE_WX_CIRCLE.
            params.wxScene = 0
            // 如果是微信好友的话就随手重写分享的参数 以分享小程序
            params.type = 3
            params.path = "pages/practice/share?exerciseID=$exerciseID"
            params.miniProgramId = "YOUR_MINI_PROGRAM_ID"
            params.bitmap = BitmapFactory.decodeResource(HlsApp.instance.resources, R.drawable.icon_paper_miniprogram)
            WeChatUtil.sendShare(params)
        } else if (data.type == ShareTypeBean.TYPE_WX_CIRCLE) {
            params.wxScene = 1
            WeChatUtil.sendShare(params)
        } else if (data.type == ShareTypeBean.TYPE_QQ) {
            // qqScene is 1 for TYPE_QQ and 2 for TYPE_QQ_ZONE; both go through the same QQUtil
            // call.
            params.qqScene = 1
            QQUtil.sendShare(activity, params)
        } else if (data.type == ShareTypeBean.TYPE_QQ_ZONE) {
            params.qqScene = 2
            QQUtil.sendShare(activity, params)
        } else if (data.type == ShareTypeBean.TYPE_CROP_WX) {
            // Same mini-program fields as the friend branch, but the path ends in share.html and
            // the request goes to CropWxUtil, with no wxScene set.
            params.type = 3
            params.path = "pages/practice/share.html?exerciseID=${exerciseID}"
            params.miniProgramId = "YOUR_MINI_PROGRAM_ID"
            params.bitmap = BitmapFactory.decodeResource(HlsApp.instance.resources, R.drawable.icon_paper_miniprogram)
            CropWxUtil.shareMiniProgram(params)
        }
        // Runs for every tap, including a type that matches no branch, so the dialog closes
        // whether or not anything was sent.
        dismiss()
    }

    // Builds the grid entries in display order; each pairs a ShareTypeBean type constant with its
    // label and icon, and clickItem dispatches on that type.
    private fun initData(): ArrayList<ShareTypeBean> {
        val data = ArrayList<ShareTypeBean>()
        var temp = ShareTypeBean()
        temp.type = ShareTypeBean.TYPE_WEIXIN
        temp.text = "微信好友"
        temp.imgRes = R.drawable.icon_share_weixin
        data.add(temp)
        temp = ShareTypeBean()
        temp.type = ShareTypeBean.TYPE_WX_CIRCLE
        temp.text = "朋友圈"
        temp.imgRes = R.drawable.icon_share_wx_circle
        data.add(temp)
        temp = ShareTypeBean()
        temp.type = ShareTypeBean.TYPE_QQ
        temp.text = "QQ好友"
        temp.imgRes = R.drawable.icon_share_qq
        data.add(temp)
        temp = ShareTypeBean()
        temp.type = ShareTypeBean.TYPE_QQ_ZONE
        temp.text = "QQ空间"
        temp.imgRes = R.drawable.icon_share_qq_zone
        data.add(temp)
        temp = ShareTypeBean()
        temp.type = ShareTypeBean.TYPE_CROP_WX
        temp.text = "企业微信"
        temp.imgRes = R.drawable.icon_share_crop_wx
        data.add(temp)
        return data
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> dismiss()
        }
    }
}

/*
 * Shares a link or an image to QQ through the Tencent SDK. sendShare checks the network, the SDK
 * instance and whether QQ is installed, and shows a toast and stops at the first check that fails.
 * If all checks pass, it stores the params in mShareParams and share picks a builder by type.
 * shareUrl and shareImage read mShareParams with !!, so they must only run after sendShare has set
 * it. Each share passes a new BaseUIListener, which shows a toast when the share completes or is
 * cancelled.
 */
package com.dallalor.zenratia.util

import android.app.Activity
import android.os.Bundle
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.ui.share.ShareParams
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

object QQUtil {

    /**
     * Created once, when the object is first used. sendShare checks it for null, and the share
     * builders then use !! on the strength of that check.
     */
    var mTencent: Tencent? = Tencent.createInstance("YOUR_QQ_APP_ID", HlsApp.getInstance(), "com.zenratia.A6072114656807.fileprovider")

    private var mShareParams: ShareParams? = null

    fun sendShare(activity: Activity, params: ShareParams) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (null == mTencent) {
            ToastUtil.showToastShort("QQ功能暂无法使用")
            return
        }
        Tencent.setIsPermissionGranted(true)
        // Sharing is refused only when all three checks report QQ missing. Any one check that
        // finds QQ lets the share go ahead.
        if (!mTencent!!.isQQInstalled(HlsApp.getInstance())
                && !ApplicationUtil.isQQClientAvailable(HlsApp.getInstance())
                && !ApplicationUtil.checkQQ(HlsApp.getInstance())) {
            ToastUtil.showToastShort("请先安装QQ")
            return
        }
        // Each call overwrites the params left by the previous share.
        mShareParams = params
        share(activity)
    }

    // 0: 分享链接, 2: 分享图片
    private fun share(activity: Activity) {
        val type = mShareParams?.type
        // Any type other than 0 or 2, such as 1, returns quietly with no toast and no share.
        when {
            type == null -> return
            type == 0 -> shareUrl(activity)
            type == 2 -> shareImage(activity)
            else -> return
        }
    }

    private fun shareUrl(activity: Activity) {
        val bundle = Bundle()
        //这条分享消息被好友点击后的跳转URL。
        bundle.putString("targetUrl", mShareParams!!.siteUrl)
        //分享的标题。
        bundle.putString("title", mShareParams!!.title)
        //分享的图片URL
        bundle.putString("imageUrl", mShareParams!!.imageUrl)
        //分享的消息摘要
        bundle.putString("summary", mShareParams!!.text)
        //应用名称
        bundle.putString("appName", ApplicationUtil.getAppName(HlsApp.getInstance()))
        bundle.putInt("req_type", 1)
        // A qqScene of 2 adds cflag 1. Any other value leaves cflag out of the bundle.
        if (mShareParams!!.qqScene == 2) {
            bundle.putInt("cflag", 1)
        }
        mTencent!!.shareToQQ(activity, bundle, BaseUIListener())
    }

    private fun shareImage(activity: Activity) {
        val bundle = Bundle()
        //本地图片路径
        bundle.putString("imageLocalUrl", mShareParams!!.imagePath)
        //应用名称
        bundle.putString("appName", ApplicationUtil.getAppName(HlsApp.getInstance()))
        //纯图片分享类型
        bundle.putInt("req_type", 5)

        if (mShareParams!!.qqScene == 2) {
            bundle.putInt("cflag", 1)
        }
        mTencent!!.shareToQQ(activity, bundle, BaseUIListener())
    }

    class BaseUIListener : IUiListener {
        override fun onComplete(resp: Any?) {
            ToastUtil.showToastShort("分享成功")
        }

        override fun onError(p0: UiError?) {

        }

        override fun onCancel() {
            ToastUtil.showToastShort("分享取消")
        }

        override fun onWarning(p0: Int) {

        }
    }

}

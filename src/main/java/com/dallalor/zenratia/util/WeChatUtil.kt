/*
 * Wraps the WeChat open SDK for payment, login authorization, sharing, opening mini programs and
 * opening customer-service chat, all through one IWXAPI created when the object first loads.
 * Sharing starts at sendShare, which stores the ShareParams in mShareParams. It may then fetch a
 * thumbnail through downloadImage, either from a cached file or via a DownloadUtil callback,
 * before share() dispatches on the type to one of three message builders. The builders read
 * everything from that shared field, so a second sendShare made before a pending download finishes
 * replaces the params that the callback will use. Most entry points first check that WeChat is
 * installed and show tipNoWechat otherwise.
 */
package com.dallalor.zenratia.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.Utils
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.ui.share.ShareParams
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File

object WeChatUtil {

    /**
     * Bounds for thumbnails in webpage and image shares; the large pair below is used only for
     * mini program covers.
     */
    const val width = 120
    const val height = 120
    const val width_large = 750
    const val height_large = 750

    val tipNoWechat = "请检查微信是否运行"
    /**
     * Created once with the application instance and AppUtil.wechatAppID, and every request below
     * is sent through it.
     */
    var wxApi: IWXAPI? = WXAPIFactory.createWXAPI(HlsApp.getInstance(), AppUtil.wechatAppID)

    /**
     * 当前分享参数
     */
    private var mShareParams: ShareParams? = null

    /**
     * Returns null rather than false when wxApi is null, so callers must handle three outcomes
     * instead of two.
     */
    fun isWXAppInstalled(): Boolean? {
        var result: Boolean? = null
        if (null != wxApi) {
            result = wxApi?.isWXAppInstalled
        }
        return result
    }

    /**
     * Returning true only means the PayReq was handed to the SDK, not that payment succeeded; a
     * missing WeChat or a null wxPayEntity gives a toast and false.
     */
    fun sendWxPay(wxPayEntity: WxPayBean?): Boolean {
        if (wxApi!!.isWXAppInstalled && wxPayEntity != null) {
            val payReq = PayReq()
            payReq.appId = "YOUR_WECHAT_APP_ID"
            payReq.partnerId = wxPayEntity.partnerid
            payReq.prepayId = wxPayEntity.prepayid
            payReq.nonceStr = wxPayEntity.noncestr
            payReq.timeStamp = wxPayEntity.timestamp
            // Fixed value that the WeChat app-pay protocol expects in the package field; the other
            // fields come unchanged from the server's prepay data.
            payReq.packageValue = "Sign=WXPay"
            payReq.sign = wxPayEntity.sign
            wxApi!!.sendReq(payReq)
            return true
        } else {
            ToastUtil.showToastShort(tipNoWechat)
        }
        return false
    }

    fun auth(): Boolean {
        if (!wxApi!!.isWXAppInstalled) {
            ToastUtil.showToastShort(tipNoWechat)
            return false
        }
        val req = SendAuth.Req()
        // Asks for user-profile access; WeChat returns the state value unchanged in its response,
        // so the response can be matched to this request.
        req.scope = "snsapi_userinfo"
        req.state = "cgkc_app"
        wxApi!!.sendReq(req)
        return true
    }


    fun sendShare(params: ShareParams) {
        if (!NetworkUtil.isNetworkAvailable()){
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (!wxApi!!.isWXAppInstalled) {
            ToastUtil.showToastShort(tipNoWechat)
            return
        }

        // Must be stored before share() or downloadImage runs, because both read the params only
        // from this field.
        mShareParams = params

        if (params.type == ShareParams.TYPE_IMAGE) {
            share()
        } else {
            // With no imageUrl, the launcher icon fills in for a missing bitmap, so the shared
            // message always has a thumbnail.
            if (TextUtils.isEmpty(mShareParams!!.imageUrl)) {
                if (mShareParams!!.bitmap == null) {
                    mShareParams!!.bitmap =
                        BitmapFactory.decodeResource(HlsApp.getInstance().resources, R.mipmap.ic_launcher)
                }
                share()
            } else {
                // This catch covers only exceptions thrown while starting the download; failures
                // reported later arrive through onDownloadFailed.
                try {
                    downloadImage(mShareParams!!.imageUrl!!)
                } catch (e: Exception) {
                    mShareParams!!.bitmap =
                        BitmapFactory.decodeResource(HlsApp.getInstance().resources, R.mipmap.ic_launcher)
                    share()
                }
            }
        }
    }

    /**
     * 下载图片
     */
    private fun downloadImage(url: String) {
        // The file name is the MD5 of the URL plus ".jpg", so sharing the same URL again reuses
        // the cached file in "images" instead of downloading it.
        val filename = Utils.getMD5(url) + ".jpg"
        val tempFile = DownloadUtil.get()!!.getDownLoadFile("images", filename)
        if (tempFile.exists()) {
            val bitmap: Bitmap?
            if (mShareParams!!.type == ShareParams.TYPE_MINI_PROGRAM) {
                bitmap = BitmapUtils.decodeFile(tempFile, width_large, height_large)
            } else {
                bitmap = BitmapUtils.decodeFile(tempFile, width, height)
            }
            // A decode failure stops the share with a toast; only a failed download falls back to
            // the icon.
            if (bitmap == null) {
                ToastUtil.showToastShort("分享失败")
            } else {
                mShareParams!!.bitmap = bitmap
                share()
            }
        } else {
            // Runs asynchronously, so share() is called from the callback and sendShare returns
            // before the message is sent.
            DownloadUtil.get()!!.download(url, "images", filename, object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(absolutePath: String) {
                    // Decodes tempFile, the path the download was asked to write, rather than the
                    // absolutePath argument.
                    val bitmap: Bitmap? = if (mShareParams!!.type == ShareParams.TYPE_MINI_PROGRAM) {
                        BitmapUtils.decodeFile(tempFile, width_large, height_large)
                    } else {
                        BitmapUtils.decodeFile(tempFile, width, height)
                    }
                    if (bitmap == null) {
                        ToastUtil.showToastShort("分享失败")
                    } else {
                        mShareParams!!.bitmap = bitmap
                        share()
                    }
                }

                override fun onDownloading(progress: Int) {
                }

                // A failed download still shares, using the launcher icon as the thumbnail.
                override fun onDownloadFailed() {
                    mShareParams!!.bitmap =
                        BitmapFactory.decodeResource(HlsApp.getInstance().resources, R.mipmap.ic_launcher)
                    share()
                }
            })
        }
    }

    /**
     * 分享
     */
    internal fun share() {
        // 0 builds a webpage, 2 an image and 3 a mini program; any other value, or null params,
        // sends nothing.
        when (mShareParams?.type) {
            0 -> shareUrl()
            2 -> shareImage()
            3 -> shareMiniProgram()
        }
    }

    /**
     * wechat 分享一个正常的链接地址
     */
    private fun shareUrl() {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = mShareParams!!.siteUrl
        val msg = WXMediaMessage(webpage)

        msg.description = mShareParams!!.text
        val textCurrent = msg.description

        val title = mShareParams!!.title
        // An empty title falls back to the description, so title "" with text "Hello" sends
        // "Hello" as both title and description.
        if (StringUtil.isEmpty(title)) {
            msg.title = textCurrent
        } else {
            msg.title = title
        }

        // This bitmap was set by sendShare or downloadImage, either the caller's own bitmap, the
        // decoded download or the icon fallback.
        msg.setThumbImage(mShareParams!!.bitmap)
        val req = SendMessageToWX.Req()
        req.message = msg
        req.transaction = buildTransaction("webpage")
        // The scene comes from the params, so the same builder can target a chat or another scene.
        req.scene = mShareParams!!.wxScene
        if (null != wxApi) {
            wxApi!!.sendReq(req)
        }
    }

    /**
     * wechat 分享图片
     */
    private fun shareImage() {
        val imgObj: WXImageObject
        var thumbBmp: Bitmap?
        if (mShareParams!!.srcBitmap != null) {
            imgObj = WXImageObject(mShareParams!!.srcBitmap)
            thumbBmp = BitmapUtils.zoomBitmap(mShareParams!!.srcBitmap, width, height)
        } else {
            imgObj = WXImageObject()

            if (!StringUtil.isEmpty(mShareParams!!.imagePath)) {
                imgObj.imagePath = mShareParams!!.imagePath
            }
            thumbBmp = BitmapUtils.decodeFile(File(mShareParams!!.imagePath), width, height)
        }

        val msg = WXMediaMessage(imgObj)
        msg.setThumbImage(thumbBmp)
        val req = SendMessageToWX.Req()
        req.message = msg
        req.transaction = buildTransaction("img")

        req.scene = mShareParams!!.wxScene

        if (null != wxApi) {
            wxApi!!.sendReq(req)
        }
    }

    /**
     * wechat 分享小程序
     */
    private fun shareMiniProgram() {
        val wxMiniProgramObject = WXMiniProgramObject()
        wxMiniProgramObject.webpageUrl = mShareParams!!.siteUrl // 兼容低版本的网页链接
        // Always opens the release build of the mini program identified by miniProgramId and path.
        wxMiniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        wxMiniProgramObject.userName = mShareParams!!.miniProgramId
        wxMiniProgramObject.path = mShareParams!!.path
        val msg = WXMediaMessage(wxMiniProgramObject)
        msg.title = mShareParams!!.title
        msg.description = mShareParams!!.text
        msg.setThumbImage(mShareParams!!.bitmap)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        // The scene is fixed to a chat session, and wxScene from the params is not used on this
        // path.
        req.scene = SendMessageToWX.Req.WXSceneSession
        if (null != wxApi) {
            wxApi!!.sendReq(req)
        }
    }


    /**
     * 打开小程序
     */
    fun openMiniProgram(miniProgramId: String, path: String) {
        if (!wxApi!!.isWXAppInstalled) {
            ToastUtil.showToastShort(tipNoWechat)
            return
        }
        // Any exception while building or sending the launch request is turned into a toast
        // instead of propagating to the caller.
        try {
            val launchMiniProgramReq = WXLaunchMiniProgram.Req()
            launchMiniProgramReq.userName = miniProgramId // 小程序原始id
            launchMiniProgramReq.path = path  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
            if (null != wxApi) {
                wxApi!!.sendReq(launchMiniProgramReq)
            }
        } catch (e: Exception) {
            ToastUtil.showToastShort("微信小程序打开异常")
        }
    }

    /**
     * 打开微信客服
     */
    fun openService(url: String) {
        if (!wxApi!!.isWXAppInstalled) {
            ToastUtil.showToastShort(tipNoWechat)
            return
        }

        // getWXAppSupportAPI reports the installed client's API level; clients below the
        // customer-service level get an upgrade prompt instead of a request.
        if (wxApi!!.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {  //判断微信是否支持打开客服
            val req = WXOpenCustomerServiceChat.Req()
            req.corpId = "YOUR_WECHAT_CORP_ID"// 企业 ID
            // The caller's url selects which customer-service account the chat opens.
            req.url = url
            if (null != wxApi) {
                wxApi!!.sendReq(req)
            }
        } else {
            ToastUtil.showToastShort("微信版本过低，请升级微信")
        }

    }


    /**
     * 构造一个唯一的标识
     *
     * @param type 分享的类型, 图片类型 图文类型 音乐 视频 小程序
     */
    private fun buildTransaction(type: String?): String {
        // Appends the current milliseconds to the type, e.g. "img" at 123456 ms gives "img123456";
        // a null type yields just the number.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


}

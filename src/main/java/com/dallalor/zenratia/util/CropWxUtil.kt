/*
 * Shares links and mini programs through the WeCom SDK. The object's init creates one IWWAPI from
 * the application and registers SCHEMA, so this setup runs on the object's first use. Both share
 * methods run the same guards in order: network, Android version above Q, app installed, API
 * supported. Each failed guard shows a toast and returns. Otherwise they fill an SDK message with
 * the app's package, name, APPID and AGENTID and send it.
 */
package com.dallalor.zenratia.util

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.ui.share.ShareParams
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.WWAPIFactory
import com.tencent.wework.api.model.BaseMessage
import com.tencent.wework.api.model.WWMediaLink
import com.tencent.wework.api.model.WWMediaMiniProgram
import com.tencent.wework.api.model.WWSimpleRespMessage
import java.io.ByteArrayOutputStream

object CropWxUtil {
    /**
     * Assigned once in init; the share methods dereference it with !!.
     */
    var iwwapi: IWWAPI? = null
    const val APPID = "YOUR_WEWORK_APP_ID"
    const val AGENTID = "YOUR_WEWORK_AGENT_ID"
    const val SCHEMA = "YOUR_WEWORK_SCHEMA"

    init {
        iwwapi = WWAPIFactory.createWWAPI(HlsApp.instance)
        iwwapi?.registerApp(SCHEMA)
    }

    fun shareUrl(activity: Activity, params: ShareParams) {
        if(!NetworkUtil.isNetworkAvailable()){
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // Any device newer than Android 10 (Q) is turned away before the SDK is called.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){ //手机系统版本过高，拒绝掉
            ToastUtil.showToastShort("手机系统版本过高，暂不支持分享")
            return
        }
        if(!iwwapi!!.isWWAppInstalled){
            ToastUtil.showToastShort("请检查企业微信是否运行")
            return
        }
        if(!iwwapi!!.isWWAppSupportAPI){
            ToastUtil.showToastShort("企业微信版本过低")
            return
        }

        // The thumbnail, page URL, title and description are copied from params unchecked.
        val link = WWMediaLink()
        link.thumbUrl = params.imageUrl
        link.webpageUrl = params.siteUrl
        link.title = params.title
        link.description = params.text
        link.appPkg = HlsApp.instance.packageName
        link.appName = ApplicationUtil.getAppName(HlsApp.instance)
        link.appId = APPID
        link.agentId = AGENTID
        iwwapi!!.sendMessage(link)
    }

    fun shareMiniProgram(params: ShareParams) {
        if(!NetworkUtil.isNetworkAvailable()){
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){ //手机系统版本过高，拒绝掉
            ToastUtil.showToastShort("手机系统版本过高，暂不支持分享")
            return
        }
        if (!iwwapi!!.isWWAppInstalled) {
            ToastUtil.showToastShort("请检查企业微信是否运行")
            return
        }
        if (!iwwapi!!.isWWAppSupportAPI) {
            ToastUtil.showToastShort("企业微信版本过低")
            return
        }

        val mini_program = WWMediaMiniProgram()
        mini_program.appPkg = HlsApp.instance.packageName
        mini_program.appName = ApplicationUtil.getAppName(HlsApp.instance)
        mini_program.appId = APPID
        mini_program.agentId = AGENTID
        mini_program.schema = SCHEMA
        // The username is params.miniProgramId with "@app" appended. The description is fixed text
        // built from the app name, not params.text.
        mini_program.username = params.miniProgramId +"@app" //小程序的原始ID
        mini_program.description = HlsApp.instance.appName + "是好老师旗下在线学习平台"
        mini_program.path = params.path
        // params.bitmap is compressed in memory to JPEG at quality 100, and the bytes become
        // hdImageData.
        val mBitmap: Bitmap = params.bitmap
        val output = ByteArrayOutputStream()
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        mini_program.hdImageData = output.toByteArray()
        mini_program.title = params.title

        // Only a WWSimpleRespMessage reply is handled, by showing its error code and message in a
        // toast. Other reply types are ignored.
        iwwapi!!.sendMessage(mini_program){ wwBaseResp: BaseMessage? ->
            if (wwBaseResp is WWSimpleRespMessage) {
                val code = wwBaseResp.errCode
                val msg = wwBaseResp.errMsg
                ToastUtil.showToastShort("发小程序,$code,$msg")
            }
        }
    }

}

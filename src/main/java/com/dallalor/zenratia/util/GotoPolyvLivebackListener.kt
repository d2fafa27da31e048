/*
 * Receives the result of a playback login. On success it registers the account, picks the playback
 * list type, builds a ProdStudyInfo for the lesson and launches PLVLCCloudClassActivity from a
 * usable context. On failure it composes a message, shows it, and reports it unless AppUtil
 * filters it out. Constructor values flow into both ProdStudyInfo and saveLastStudyProd. Both
 * callbacks dismiss progressDialog before doing anything else.
 */
package com.dallalor.zenratia.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity
import com.easefun.polyv.livecommon.module.config.PLVLiveChannelConfigFiller
import com.easefun.polyv.livecommon.module.config.PLVLiveScene
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.pelrinex.livescenes.feature.login.IPLVSceneLoginManager
import com.pelrinex.livescenes.feature.login.PLVPlaybackLoginResult
import com.pelrinex.livescenes.playback.video.PLVPlaybackListType
import com.pelrinex.thirdpart.blankj.utilcode.util.ToastUtils

/**
 * Carries everything needed once the asynchronous login answers; vid may be null and is passed to
 * launchPlayback untrimmed, while ProdStudyInfo gets the trimmed copy.
 */
class GotoPolyvLivebackListener(
    private val progressDialog: Dialog,
    private val polyvUserId: String,
    private val polyvAppId: String,
    private val polyvAppSecert: String,
    private val prodID: String,
    private val specID: String,
    private val vid: String?,
    private val videoName: String,
    private val catalogID: String,
    private val prodContentID: String,
    private val problemStatus: Int?,
    private val context: Context,
    private val channel: String
) : IPLVSceneLoginManager.OnLoginListener<PLVPlaybackLoginResult> {
    override fun onLoginSuccess(plvPlaybackLoginResult: PLVPlaybackLoginResult?) {
        // Dismissing first closes the dialog on every path: a null result, an unsupported type, a
        // failed launch or an exception.
        progressDialog.dismiss()
        if (plvPlaybackLoginResult != null) {
            try {
                // The account is set up before launchPlayback is called.
                PLVLiveChannelConfigFiller.setupAccount(polyvUserId, polyvAppId, polyvAppSecert)
                val channelType = plvPlaybackLoginResult.channelTypeNew
                val langType = plvPlaybackLoginResult.langType
                val playbackListType =
                    if (NetDataManager.livePlayback == 1) {
                        PLVPlaybackListType.VOD
                    } else {
                        PLVPlaybackListType.PLAYBACK
                    }
                if (PLVLiveScene.isCloudClassSceneSupportType(channelType)) {
                    val info=ProdStudyInfo().apply {
                        this.prodID=this@GotoPolyvLivebackListener.prodID
                        this.specID=this@GotoPolyvLivebackListener.specID
                        this.videoID=vid?.trim()
                        this.videoName=this@GotoPolyvLivebackListener.videoName
                        this.catalogID=this@GotoPolyvLivebackListener.catalogID
                        this.prodContentID=this@GotoPolyvLivebackListener.prodContentID
                        // A null problemStatus leaves ProdStudyInfo's own default in place.
                        this@GotoPolyvLivebackListener.problemStatus?.let {
                            this.problemStatus=it
                        }
                    }
                    // A finishing Activity is replaced by the tracked top activity; if that is
                    // null, nothing is launched and no toast appears.
                    val topActivity=if(context is Activity && context.isFinishing()){
                        ActivityTask.instance.topActivity
                    }else{
                        context
                    }
                    topActivity?.let {
                        val launchPlayback = PLVLCCloudClassActivity.launchPlayback(
                            it, channel.trim(), channelType, vid, //传入的频道号要去掉空格
                            playbackListType, langType,info
                        )
                        // The study-flow flag and the last-studied record are only updated when
                        // the launch succeeds.
                        if (launchPlayback.isSuccess) {
                            HlsApp.instance.studyFlowChange=true
                            AppUtil.saveLastStudyProd(prodID, specID, null,vid,"6",videoName)
                        } else {
                            ToastUtils.showShort(launchPlayback.errorMessage)
                        }
                    }
                } else {
                    ToastUtils.showShort(R.string.plv_scene_login_toast_cloudclass_no_support_type)
                }
            } catch (e: Exception) {
                ToastUtil.showToastShort("回放运行异常：$e")
                GlobalScopeNetManager.postLocalErrInfoToServer("保利威回放 $e","保利威回放")
            }
        } else {
            ToastUtil.showToastShort("登录回放室失败")
        }
    }

    override fun onLoginFailed(msg: String?, throwable: Throwable?) {
        progressDialog.dismiss()
        val exception = AppUtil.getPlvErrorMessage(throwable)
        // The non-short-circuit and evaluates both checks. If both values are null or empty, fixed
        // text is used. Otherwise msg is always included and the exception text is added only when
        // it differs. For example, msg "timeout" with a null exception gives "回放 timeout,", and a
        // null msg with exception "x" gives "回放 null,x".
        var errorMessage = if (msg.isNullOrEmpty() and exception.isNullOrEmpty()) {
            "回放 异常，未捕获到有效信息"
        } else {
            "回放 $msg,${if (exception == null||exception==msg) "" else "$exception"}"
        }
        ToastUtil.showToastShort(errorMessage)
        // Only messages that filterPLVError rejects are sent to the server; all are still toasted.
        if (!AppUtil.filterPLVError(errorMessage)){
            GlobalScopeNetManager.postLocalErrInfoToServer("保利威回放 $errorMessage","保利威回放")
        }
        AppUtil.tryShowTimeError()
    }

}

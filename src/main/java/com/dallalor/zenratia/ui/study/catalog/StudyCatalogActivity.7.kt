package com.dallalor.zenratia.ui.study.catalog

import android.app.Dialog
import android.os.Handler
import android.view.View
import com.easefun.polyvsdk.player.PolyvPlayerMediaController
import com.easefun.polyvsdk.video.PolyvVideoView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.StudyStatusEntity
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.entity.req.ReqVideoPointAnswer
import com.dallalor.zenratia.ui.TipDialogActivity
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudyCatalogActivity : AppBaseActivity() {
    private var mLastClickBackTime: Long = 0
    private lateinit var reqBean: ReqStudyFlowBean
    private var firstFlowBean: ReqStudyFlowBean? = null
    lateinit var mHandler: Handler

    private var isVideoFullScreen = false

    //课程信息
    private var prodDetail: ProdDetailEntity? = null

    private lateinit var loadPageHolder: LoadPageHolder

    var isKickOff = false
    var mStudyChooseDialog: Dialog? = null

    // Last heart beat status handled: "0" kicked off, "1" normal, "2" abnormal
    var mHeartBeatStatus: String = "0"
        private set

    private fun recordVideoFlow() {
        LogUtil.writeDebug("记录视频开始时间:${reqBean.flowStartTime}")
        // Any queued WHAT_PLAY_RECORD message is cancelled before this span is recorded.
        if (::mHandler.isInitialized) {
            mHandler.removeMessages(WHAT_PLAY_RECORD)
        }
        if (!::reqBean.isInitialized) {
            return
        }
        if (StringUtil.isEmpty(reqBean.flowStartTime)) {
            return
        }
        val startTime = TimeUtil.date2TimeStamp(reqBean.flowStartTime, "yyyy-MM-dd HH:mm:ss")
        val endTime = AppUtil.getServerTime()
        // Whole seconds between the stored start time and server time; start 10:00:00 and server
        // time 10:00:05 give 5.
        reqBean.duration = ((endTime - startTime) / 1000).toInt()
        // Spans under 3 seconds are dropped, and the start time is still cleared so the next span
        // starts fresh.
        if (reqBean.duration < 3) {
            reqBean.flowStartTime = ""
            //小于3秒不作记录
            LogUtil.writeDebug("小于3秒不作记录")
            return
        }
        AppUtil.saveLastStudyProd(
            getMProdInfo().prodID,
            getMProdInfo().specID, prodDetail?.info?.prodName,
            reqBean.videoID,
            "6",
            activeVideo?.prodContentName
        )
        // videoLength ends up at least 1: null becomes 1 at once, and a value below 1 tries the
        // player duration in seconds, then the active video's length, then falls back to 1.
        if (reqBean.videoLength==null) {
            reqBean.videoLength =1
        }else if (reqBean.videoLength!! <1) {
            reqBean.videoLength = findViewById<PolyvVideoView>(R.id.polyv_video_view).duration/1000
        }
        if (reqBean.videoLength!! <1) {
            // A failed conversion is ignored and the earlier value is kept.
            try {
                reqBean.videoLength = activeVideo?.videoLength?.toInt()
            }catch (e:Exception) {}
        }
        if (reqBean.videoLength!! <1) {
            reqBean.videoLength =1
        }

        // Playback position in seconds, never sent below 1.
        reqBean.videoAnchor = findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.currentPosition/1000
        if (reqBean.videoAnchor!! <1) {
            reqBean.videoAnchor =1
        }
        GlobalScopeNetManager.recordStudyFlow(reqBean)
        // With the start time cleared, a repeat call returns early and does not record the same
        // span twice.
        reqBean.flowStartTime = ""
    }

    override fun onBackPressed() {
        if (isVideoFullScreen) {
            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.changeToSmallScreen()
            isVideoFullScreen = false
            return
        }
        val currentTime = System.currentTimeMillis()
        // While playing, a back press more than 2 s after the last one only shows a toast. Presses
        // at 0 s and 1.5 s exit; at 0 s and 2.5 s the second press toasts again.
        if (findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.isPlaying && currentTime - mLastClickBackTime > 2000) {
            mLastClickBackTime = currentTime
            ToastUtil.showToastShort("再次一次退出")
            return
        }
        // The span is recorded and the update event posted before the screen closes.
        recordVideoFlow()
        EventBus.getDefault().post(EventEntity("update_study_flow", null))
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event:EventEntity) {
        when(event.key) {
            "load_prod_catalog_empty" -> loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            "appraise_success"->{
            }
            "video_full_portrait"->{
                findViewById<TitleBar>(R.id.titlebar).visibility = View.GONE
            }
            "video_normal_portrait"->{
                findViewById<TitleBar>(R.id.titlebar).visibility = View.VISIBLE
            }
            "study_heart_beat_status"->{//心跳状态
                val beatStatus = event.value as? StudyStatusEntity
                if (beatStatus?.activity is StudyCatalogActivity) {//正在当前学习界面
                    val status = beatStatus.status
                    // A repeated status is ignored, so the dialog or kick-off runs once per
                    // change.
                    if (status == mHeartBeatStatus) {
                        return
                    }
                    if (status=="1") {//心跳正常
                        mHeartBeatStatus = status
                        isKickOff = false
                        return
                    }
                    if (status == "2"){//心跳异常
                        mHandler.removeMessages(600)
                        // From the initial "0" state, an abnormal beat asks the user; from "1" it
                        // falls through to the kick-off below.
                        if (mHeartBeatStatus == "0") {
                            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.pause()
                            mStudyChooseDialog = IDialog.getInstance().showChooseDialog(mThis,null,"本设备继续播放会导致其他设备播放中断，是否继续",false,"退出","继续"){
                                // Continuing needs network: it resumes, reports status, restarts
                                // message 600 in 30 s and marks the state normal. Without network
                                // the dialog stays open.
                                if (-1==it) {
                                    if (NetworkUtil.isNetworkAvailable()) {
                                        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.playOrPause()
                                        GlobalScopeNetManager.updateStudyStatus(null)
                                        mHandler.removeMessages(600)
                                        mHandler.sendEmptyMessageDelayed(600, 30 * 1000L)
                                        mHeartBeatStatus = "1"
                                        isKickOff = false
                                        mStudyChooseDialog?.dismiss()
                                        mStudyChooseDialog = null
                                    }else{
                                        ToastUtil.showNetUnAvailableToast()
                                    }
                                }else{
                                    mStudyChooseDialog?.dismiss()
                                    mStudyChooseDialog = null
                                    finish()
                                }
                            }
                            // Back and outside touches can't close it, so only the two buttons
                            // leave the dialog.
                            mStudyChooseDialog?.setCanceledOnTouchOutside(false)
                            mStudyChooseDialog?.setCancelable(false)
                            // Storing "2" makes further "2" beats no-ops while the dialog is up.
                            mHeartBeatStatus = status
                            return
                        }
                        // Reached only when the previous state was "1".
                        isKickOff = true
                        pauseVideo()
                        TipDialogActivity.start(mThis,2)
                        mHandler.removeMessages(600)
                        mHeartBeatStatus = "0"
                    }
                }
            }
            "video_exercise_submit"->{//视频练习提交
                val answer = event.value as? ReqVideoPointAnswer
                val videoID = answer?.videoID
                // The refresh runs 1 s later, and only if the answered video is still the active
                // one.
                HlsApp.instance.mHandler?.postDelayed({
                    if (videoID != null && videoID.isNotEmpty()) {
                        if (activeVideo?.prodContentID == videoID) {
                            getStudyViewModel().getVideoExercises(activeVideo!!.prodContentID)
                        }
                    }
                },1000L)
            }
            "event_study_flow_save" -> {
                val flowBean = event.value as? ReqStudyFlowBean
                // Once kicked off, incoming flow IDs are discarded.
                if (isKickOff) {//清除学习流水信息
                    firstFlowBean = null
                    reqBean.flowID = null
                    LogUtil.writeDebug("被挤下线清除流程ID:")
                    return
                }
                if (flowBean != null) {
                    val videoID = flowBean.videoID
                    if (videoID != null && videoID.length > 0) {
                        if (flowBean.prodID == getMProdInfo().prodID) {
                            firstFlowBean = flowBean
                            LogUtil.writeDebug("拿到流程ID:${firstFlowBean?.flowID},videoID:${flowBean.videoID}")
                            // A flow ID is adopted only when product and video both match the
                            // current request; otherwise it is cleared.
                            if (reqBean.videoID == firstFlowBean?.videoID) {
                                reqBean.flowID = firstFlowBean?.flowID
                            }else{
                                firstFlowBean = null
                                reqBean.flowID = null
                            }
                        }
                    }
                }
            }
        }
    }
}

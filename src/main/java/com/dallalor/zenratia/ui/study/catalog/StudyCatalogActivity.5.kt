package com.dallalor.zenratia.ui.study.catalog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.easefun.polyvsdk.player.PolyvPlayerAudioCoverView
import com.easefun.polyvsdk.player.PolyvPlayerMediaController
import com.easefun.polyvsdk.player.PolyvPlayerPlayErrorView
import com.easefun.polyvsdk.player.PolyvPlayerPreviewView
import com.easefun.polyvsdk.player.PolyvPlayerProgressView
import com.easefun.polyvsdk.util.PolyvNetworkDetection
import com.easefun.polyvsdk.video.PolyvVideoUtil
import com.easefun.polyvsdk.video.PolyvVideoView
import com.easefun.polyvsdk.view.PolyvLoadingLayout
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.entity.VideoExerciseBean
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

// Members used here but declared in other parts of this class:
//   private fun getStudyViewModel(): StudyViewModel
//   fun getCatalogFragment(): StudyCatalogFragment
//   fun setUseHeadset(useHeadset: Boolean)
//   fun gotoPlayVideoFeedback()
class StudyCatalogActivity : AppBaseActivity() {

    private var mAnimationDrawable: AnimationDrawable? = null

    private var mHeartBeatStatus: String? = null

    private var vid: String? = null
    private var bitrate = 0
    private var fileType = 0 // 0:视频 1：音频 默认0
    private var isMustFromLocal = false // 为true时强制使用本地视频，不弹出流量提示

    private var autoPause = false

    private var headsetReceiver: HeadsetReceiver? = null // 耳机监听

    private var flowButtonOnClickListener: View.OnClickListener? = null // 流量播放监听
    private var networkDetection: PolyvNetworkDetection? = null

    private var isPlay = false

    private lateinit var reqBean: ReqStudyFlowBean
    private var firstFlowBean: ReqStudyFlowBean? = null

    private var videoExerciseList: ArrayList<VideoExerciseBean>? = null

    lateinit var mHandler: Handler

    inner class HeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing "state" extra, or a value other than 0 or 1, leaves the headset setting
            // unchanged.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    setUseHeadset(false)
                } else if (1 == intent.getIntExtra("state", 0)) {
                    setUseHeadset(true)
                }
            }
        }
    }

    /**
     * 初始化 播放错误提示布局
     */
    private fun initPlayErrorView() {
        findViewById<PolyvPlayerPlayErrorView>(R.id.polyv_player_play_error_view)!!.setRetryPlayListener {
            play(vid, bitrate, true, isMustFromLocal)
        }

        findViewById<PolyvPlayerPlayErrorView>(R.id.polyv_player_play_error_view)?.setPlayErrorFeedbackLis {
            //播放异常反馈
            gotoPlayVideoFeedback()
        }

    }

    fun play(
        aVid: String?,
        bitrate: Int,
        startNow: Boolean,
        isMustFromLocal: Boolean
    ) {
        vid = aVid

        findViewById<PolyvPlayerPlayErrorView>(R.id.polyv_player_play_error_view)?.hide()

        this.bitrate = bitrate
        this.isMustFromLocal = isMustFromLocal
        // vid, bitrate and isMustFromLocal are stored before this check, so the retry button
        // replays with the last values even when this call returns early.
        if (TextUtils.isEmpty(vid)) {
            return
        }
        // 使用非本地视频播放，网络提示
        if (!isMustFromLocal && networkDetection!!.isMobileType() && !networkDetection!!.isAllowMobile()) {
            // 视频
            if (fileType == 0) {
                // 指定码率
                if (bitrate != 0) {
                    // 存在指定码率的视频，就不需要弹出提示框
                    if (PolyvVideoUtil.validateLocalVideo(vid!!, bitrate).hasLocalVideo()) {
                    } else {
                        // On mobile data without permission to use it, and with no local copy,
                        // playback stops here behind the data prompt. The player is not released
                        // or reset, and only flowButtonOnClickListener can carry on. The cancel
                        // button is hidden, so the prompt has no way to dismiss it.
                        findViewById<TextView>(R.id.flow_play_button)!!.setOnClickListener(flowButtonOnClickListener)
                        findViewById<LinearLayout>(R.id.flow_play_layout)!!.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cancel_flow_play_button)!!.visibility = View.GONE
                        return
                    }
                } else {
                    // 不存在本地视频
                    if (PolyvVideoUtil.validateLocalVideo(vid!!).hasLocalVideo()) {
                    } else {
                        findViewById<TextView>(R.id.flow_play_button)!!.setOnClickListener(flowButtonOnClickListener)
                        findViewById<LinearLayout>(R.id.flow_play_layout)!!.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cancel_flow_play_button)!!.visibility = View.GONE
                        return
                    }
                }
                // 音频
            } else {

                // 指定码率
                if (bitrate != 0) {
                    // 存在指定码率的音频，就不需要弹出提示框
                    if (PolyvVideoUtil.validateMP3Audio(vid, bitrate) != null) {
                    } else {
                        // 视频
                        if (PolyvVideoUtil.validateLocalVideo(vid!!, bitrate).hasLocalVideo()) {
                        } else {
                            findViewById<TextView>(R.id.flow_play_button)!!.setOnClickListener(flowButtonOnClickListener)
                            findViewById<LinearLayout>(R.id.flow_play_layout)!!.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.cancel_flow_play_button)!!.visibility = View.GONE
                            return
                        }
                    }
                } else {
                    // 不存在本地视频
                    if (PolyvVideoUtil.validateMP3Audio(vid)!!.size() != 0) {
                    } else {
                        // 视频
                        if (PolyvVideoUtil.validateLocalVideo(vid!!).hasLocalVideo()) {
                        } else {
                            findViewById<TextView>(R.id.flow_play_button)!!.setOnClickListener(flowButtonOnClickListener)
                            findViewById<LinearLayout>(R.id.flow_play_layout)!!.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.cancel_flow_play_button)!!.visibility = View.GONE
                            return
                        }
                    }
                }
            }
        }

        // The previous session is released and every overlay reset before the new vid is set, so
        // no progress, preview or audio cover carries over.
        findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.release()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)!!.hide()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)!!.resetView()
        findViewById<PolyvLoadingLayout>(R.id.loading_layout)!!.visibility = View.GONE
        findViewById<PolyvPlayerPreviewView>(R.id.polyv_player_first_start_view)!!.hide()
        findViewById<PolyvPlayerProgressView>(R.id.polyv_player_progress_view)!!.resetMaxValue()
        findViewById<PolyvPlayerAudioCoverView>(R.id.polyv_source_audio_cover)!!.hide()

        // A fileType other than 0 or 1 leaves the priority mode as it was.
        if (fileType == 0) {
            // 优先播放视频
            findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.setPriorityMode("video")
        } else if (1 == fileType) {
            // 优先播放音频
            findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.setPriorityMode("audio")
        }

        // 配置播放器
        val userId = SharePreferencesUtil.getString("customerID")

        // 使用send start now和start paused来控制开始播放点
        if (startNow) {
            // The viewer id is passed only when a customerID is stored; otherwise the plain setVid
            // is used.
            if (userId.isNotEmpty()) {
                findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.setVidWithViewerId(
                    vid!!,
                    bitrate,
                    isMustFromLocal,
                    userId
                )
            } else {
                findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.setVid(vid!!, bitrate, isMustFromLocal)
            }
        } else {
            // With startNow false, the vid is set only when the preview is tapped. The lambda
            // reads the vid field at that moment and the bitrate and isMustFromLocal arguments of
            // this call.
            findViewById<PolyvPlayerPreviewView>(R.id.polyv_player_first_start_view)!!.setCallback {
                if (userId.isNotEmpty()) {
                    findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.setVidWithViewerId(
                        vid!!,
                        bitrate,
                        isMustFromLocal,
                        userId
                    )
                } else {
                    findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.setVid(vid!!, bitrate, isMustFromLocal)
                }
            }
            findViewById<PolyvPlayerPreviewView>(R.id.polyv_player_first_start_view)!!.show(vid)
        }

        if ("video" == findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.priorityMode) {
            findViewById<PolyvPlayerAudioCoverView>(R.id.polyv_cover_view)!!.hide()
        }

        if (findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.volume < 20) {
            ToastUtil.showToastShort("音量较小，可能听不见哦...")
        }
        // Exercises are requested only while the list is still null and only when activeVideo is
        // set.
        if (videoExerciseList == null) {
            if (activeVideo != null) {
                getStudyViewModel().getVideoExercises(activeVideo!!.prodContentID)
            }
        }

    }

    // 下一个视频 不循环
    fun getNextVideo(curCatalog: CatalogContentBean): CatalogContentBean? {
        val title = getCatalogFragment().getContent()
        var mGruopList: ArrayList<CatalogGroupBean>? = null
        // If several entries have contentType "6", the last one wins.
        title?.forEach {
            if (it.contentType == "6") {
                mGruopList = it.contentList
            }
        }
        if (mGruopList != null) {
            // Once the current video is found, the flag stays set across later groups, so the
            // search runs on past group boundaries. Items before the current one are never
            // returned.
            var isBreak = false
            for (item in mGruopList!!) {
                for (catalogContentBean in item.content) {
                    if (catalogContentBean.videoID == curCatalog.videoID) {
                        isBreak = true
                    }
                    if (isBreak && catalogContentBean.prodContentType == "6") {
                        // This skips the current item itself. The first later item of type "6"
                        // with no "-" in its videoID and removed of 0 or 2 is returned.
                        if (catalogContentBean != curCatalog) {
                            if (!catalogContentBean.videoID.contains("-")) {
                                if (catalogContentBean.removed == 2 || catalogContentBean.removed == 0) {
                                    return catalogContentBean
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    // 下一个视频 循环
    fun getNextVideoForLoop(curCatalog: CatalogContentBean): CatalogContentBean? {
        var nextInfo = getNextVideo(curCatalog)

        // 列表中没有找到下一个视频则自动轮播
        if (nextInfo == null) {
            val title = getCatalogFragment().getContent()
            var mGruopList: ArrayList<CatalogGroupBean>? = null
            title?.forEach {
                if (it.contentType == "6") {
                    mGruopList = it.contentList
                }
            }
            // This falls back to the very first item of the first group, without the type, "-" or
            // removed checks of getNextVideo. It is null when the list is empty.
            nextInfo = mGruopList?.firstOrNull()?.content?.firstOrNull()

        }
        return nextInfo
    }

    override fun onResume() {
        super.onResume()
        // 如果在画中画模式下，就不处理视频
        if (!isInPipMode && (isPlay && !UserSettingData.getInstance().isVideoPlayBackground() || autoPause)) { // 播放
            findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.onActivityResume()
            autoPause = false
        }

        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)!!.resume()

    }

    override fun onStop() {
        super.onStop()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.pause()
        // 如果在画中画模式下，就不处理视频
        if (!isInPipMode && !UserSettingData.getInstance().isVideoPlayBackground() && findViewById<PolyvVideoView>(R.id.polyv_video_view) != null) { // 停止播放
            // Records whether the player was playing at stop, so onResume knows to restart it.
            isPlay = findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.onActivityStop()
        }
    }

    // 判断当前是否在画中画模式
    private val isInPipMode: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) isInPictureInPictureMode else false

    private fun startTimer() {
        reqBean.flowStartTime =
            TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
        if (firstFlowBean != null) {
            // flowID is reused only while the same video as firstFlowBean plays. Another video
            // clears both.
            if (reqBean.videoID == firstFlowBean?.videoID) {
                reqBean.flowID = firstFlowBean?.flowID
            } else {
                firstFlowBean = null
                reqBean.flowID = null
            }
        } else {
            reqBean.flowID = null
        }
        // duration is in milliseconds. For example, 125000 ms becomes 125 seconds, and the
        // remainder is dropped.
        reqBean.videoLength = findViewById<PolyvVideoView>(R.id.polyv_video_view).duration / 1000
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_RECORD, RECORD_TIME)
    }

    override fun onDestroy() {
        super.onDestroy()
        // mHandler is lateinit, and touching it before assignment would throw.
        if (::mHandler.isInitialized) {
            mHandler.removeCallbacksAndMessages(null)
        }
        // activeVideo is static, so it is cleared to keep it from outliving this activity.
        activeVideo = null

        findViewById<PolyvVideoView>(R.id.polyv_video_view)?.destroy()
        findViewById<PolyvPlayerPreviewView>(R.id.polyv_player_first_start_view)?.hide()
        findViewById<PolyvPlayerAudioCoverView>(R.id.polyv_cover_view)?.hide()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.disable()
        if (networkDetection != null) {
            networkDetection!!.destroy()
        }
        // Unregisters only when a receiver was created.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver)
        }

        mAnimationDrawable?.stop()
        mAnimationDrawable = null

        if (mHeartBeatStatus == "1") {
            GlobalScopeNetManager.updateStudyStatus("1")
        }
    }

    companion object {
        var activeVideo: CatalogContentBean? = null

        private val WHAT_PLAY_RECORD = 0
        /**
         * 5 * 60 * 1000 = 300000 ms, a record every five minutes.
         */
        private val RECORD_TIME = (5 * 60 * 1000).toLong()
    }
}

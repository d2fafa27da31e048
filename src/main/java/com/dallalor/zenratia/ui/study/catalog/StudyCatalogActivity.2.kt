package com.dallalor.zenratia.ui.study.catalog

import android.content.pm.ActivityInfo
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem
import com.easefun.polyvsdk.util.PolyvNetworkDetection
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_study_catalog.*

class StudyCatalogActivity : AppBaseActivity() {

    companion object {
        const val DOUBLE_PLAY_SPEED = 2f

        /**
         * Held in the companion object, so every instance of this activity shares the same current
         * video.
         */
        var activeVideo: CatalogContentBean? = null
    }

    private var networkDetection: PolyvNetworkDetection? = null
    private var isResetBitRate: Boolean = false
    private var bitrate: Int = 0
    private var isMustFromLocal: Boolean = false
    private var vid: String? = null
    // 全屏
    private var isVideoFullScreen: Boolean = false
    // Swipe target position in milliseconds. 0 means no swipe is active.
    private var fastForwardPos: Int = 0
    // Speed to restore when a long press ends.
    private var beforeTouchSpeed: Float = 0.toFloat()
    private var loadPageHolder: LoadPageHolder? = null
    private var flowButtonOnClickListener: View.OnClickListener? = null
    private var iv_set: ImageView? = null
    private var iv_set_port: ImageView? = null
    private var iv_video_collect_land: ImageView? = null
    private var iv_video_collect_port: ImageView? = null

    override fun initView() {
        super.initView()
        // Choosing to play on mobile data saves the preference as 1, lifts the network block and
        // replays with the last stored vid, bitrate and local flag.
        flowButtonOnClickListener = View.OnClickListener {
            //允许使用移动网络后开始播放视频
            SharePreferencesUtil.saveInteger("mobile_net_play_video", 1)
            networkDetection!!.allowMobile()
            flow_play_layout.visibility = View.GONE
            play(vid, bitrate, true, isMustFromLocal)
        }

        loadPageHolder = LoadPageHolder(fl_load_container!!, arrayOf())
        // 初始化视频控制布局
        polyv_player_media_controller.initConfig(video_layout)
        // 绑定封面图
        polyv_player_media_controller.setAudioCoverView(polyv_cover_view)
        // 将PolyvVideoView与媒体控制器关联起来，方便互相调用方法。
        polyv_video_view.setMediaController(polyv_player_media_controller)
        // 设置loading的布局
        polyv_video_view.setPlayerBufferingIndicator(loading_layout)
        loading_layout.bindVideoView(polyv_video_view)

        // 跑马灯文字：登录用户的手机号，否则为应用名
        val phoneNum = if (loginState) NetDataManager.userInfoBean!!.mobile else null
        // With no login, or an empty mobile number, the marquee shows the app name instead.
        val displayName = if (StringUtil.isEmpty(phoneNum)) HlsApp.instance.appName else phoneNum
        // 设置跑马灯
        polyv_video_view.setMarqueeView(polyv_marquee_view,
            PolyvMarqueeItem().setStyle(2)
                .setDuration(5000).setText(displayName)
                .setSize(16).setColor(HlsApp.mainColor).setTextAlpha(30)
                .setInterval(20000).setLifeTime(5000).setTweenTime(5000).setHasStroke(true)
                .setBlurStroke(true).setStrokeWidth(2).setStrokeColor(-0xff01).setStrokeAlpha(25))

        // 平板UI下自行处理全屏切换
        if (AppUtil.isFitPadUI()) {
            if (polyv_player_media_controller != null) {
                polyv_player_media_controller.setOnFullScreenListener { isFullScreen ->
                    if (isFullScreen) {
                        isVideoFullScreen = true
                        // If the screen is already landscape, the orientation request below causes
                        // no rotation. The layout is therefore redone here.
                        if (PolyvScreenUtils.isLandscape(mThis)) {
                            reLayout()
                        }
                        // 全屏时，视频直接全屏
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        isVideoFullScreen = false
                        // 半屏时，调整旋转方向
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        // Leaving full screen relayouts at once instead of waiting for a rotation.
                        reLayout()
                    }
                    // 更新AI Chat布局
                    updateAiChatView()
                }
            }
        }
        // The right title button shows only an icon and opens the product detail.
        titlebar.tv_right.let {
            it.setText("")
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_title_right_detail, 0)
            it.setOnClickListener { gotoProdDetail() }
        }
        tv_video_ask_teacher.setOnClickListener(this)
        polyv_video_view.setOpenAd(false)
        // 设置为没有预告视频
        polyv_video_view.setOpenTeaser(false)
        // 不开启问答
        polyv_video_view.setOpenQuestion(false)
        // 设置默认不打开字幕
        polyv_video_view.setOpenSRT(false)
        // 设置预加载
        polyv_video_view.setOpenPreload(true, 2)
        // 打开跑马灯
        polyv_video_view.setOpenMarquee(true)
        // 设置自动续播
        polyv_video_view.setAutoContinue(true)
        // 需要手势响应
        polyv_video_view.setNeedGestureDetector(true)
        // 设置拖动进度的定位方式
        polyv_video_view.setSeekType(0)
        // 设置加载超时时间
        polyv_video_view.setLoadTimeoutSecond(true, 60)
        // 设置缓冲超时时间
        polyv_video_view.setBufferTimeoutSecond(true, 60)
        // 视频初始化成功的监听器
        polyv_video_view.setOnPreparedListener {
            if (polyv_video_view.video != null
                && polyv_video_view.video!!.isMp3Source
            ) {
                polyv_source_audio_cover.onlyShowCover(polyv_video_view)
            } else {
                polyv_source_audio_cover.hide()
            }
            polyv_player_media_controller.preparedView()
            polyv_player_progress_view.setViewMaxValue(polyv_video_view.duration)
            // A saved default of 0, or of 4 and above, leaves the player's own bitrate choice
            // untouched.
            if (NetDataManager.videoBitrate != 0 && NetDataManager.videoBitrate < 4) {
                val bitrate = polyv_video_view.getBitRate()
                // The flag limits the correction to one prepared event. Later prepares keep
                // whatever bitrate is then playing.
                if (!isResetBitRate) {
                    isResetBitRate = true
                    if (bitrate != NetDataManager.videoBitrate) {
                        //当前的videoview清晰度和设置的缺省清晰度不一致时，将设置清晰度
                        polyv_video_view.changeBitRate(NetDataManager.videoBitrate)
                    }
                }
            }
        }

        // 预加载播放的监听
        polyv_video_view.setOnPreloadPlayListener { }

        polyv_video_view.setOnInfoListener { what, extra ->
            when (what) {
                // 缓冲开始
                701 -> polyv_player_touch_speed_layout.updateStatus(
                    true
                )
                // 缓冲结束
                702 -> {
                    polyv_video_view.isPausState
                    polyv_player_touch_speed_layout.updateStatus(false)
                }
            }
            // Returning true marks every info event as handled, including those not matched above.
            true
        }

        // 设置无错误、暂停、完成状态下的监听
        polyv_video_view.setOnPlayPauseListener(object : IPolyvOnPlayPauseListener {
            override fun onCompletion() {
                if (!isFinishing) {
                    polyv_cover_view.stopAnimation()
                    recordVideoFlow()
                    // The progress loop is cancelled so no progress messages run after the end.
                    // Pending progress is recorded first by recordVideoFlow.
                    mHandler.removeMessages(WHAT_PLAY_PROGRESS)
                    if (activeVideo != null) {
                        // Only loop modes 1 and 2 schedule anything. Any other value lets playback
                        // stop at the end.
                        when (UserSettingData.getInstance().videoPlayLoopMode) {
                            //从头循环播放
                            1 -> {
                                ToastUtil.showToastShort("即将从头播放")
                                val msg = Message.obtain()
                                msg.what = WHAT_AUTO_PLAY_LOOP
                                msg.obj = activeVideo
                                // The replay waits 2000 ms so the toast is seen before the video
                                // restarts.
                                mHandler.sendMessageDelayed(msg, 2000L)
                                HlsApp.instance.studyFlowChange = true
                            }
                            //自动播放下一节
                            2 -> {
                                // When there is no next video, nothing is shown or scheduled.
                                val nextVideo = getNextVideoForLoop(activeVideo!!)
                                if (nextVideo != null) {
                                    ToastUtil.showToastShort("即将播放下一节")
                                    val msg = Message.obtain()
                                    msg.what = WHAT_AUTO_PLAY_NEXT
                                    msg.obj = nextVideo
                                    mHandler.sendMessageDelayed(msg, 2000L)
                                    HlsApp.instance.studyFlowChange = true
                                }
                            }
                        }
                    }
                }
            }

            override fun onPause() {
                polyv_cover_view.stopAnimation()
                // Screen capture is blocked only while playing and allowed again on pause.
                polyv_video_view.disableScreenCAP(mThis, false)
                recordVideoFlow()
                mHandler.removeMessages(WHAT_PLAY_PROGRESS)
            }

            override fun onPlay() {
                // With heartbeat status "2" playback is paused at once. The animation, capture
                // block and progress timer are not started.
                if (mHeartBeatStatus == "2") {
                    polyv_video_view?.pause()
                } else {
                    polyv_cover_view.startAnimation()
                    //下面是防截屏代码
                    polyv_video_view.disableScreenCAP(mThis, true)

                    startTimer()
                    mHandler.sendEmptyMessageDelayed(WHAT_PLAY_PROGRESS, 1000)
                }
            }
        })

        // 全屏、半屏切换后监听
        polyv_video_view.setOnChangeModeListener { mode ->
            polyv_cover_view.changeModeFitCover(polyv_video_view, mode)
        }

        // 视频播放超时提示
        polyv_video_view.setOnVideoTimeoutListener { msg, code -> ToastUtil.showToastShort("视频加载速度缓慢，请检查调整网络") }

        // 播放视频状态改变的监听
        polyv_video_view.setOnVideoStatusListener { status ->
            if (status < 60) {
                // Statuses below 60 are reported to the user with their number.
                ToastUtil.showToastShort("状态错误 $status")
            }
        }

        // 视频播放失败的监听
        polyv_video_view.setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 { errorCode ->
            LogUtil.writeDebug("播放失败")
            polyv_player_play_error_view.show(errorCode, polyv_video_view, vid)
            // Returning true marks the error as handled after the error view is shown.
            true
        })

        // 手势左侧区域上滑的监听：调高亮度
        polyv_video_view.setOnGestureLeftUpListener { start, end ->
            if (polyv_player_media_controller.isLocked) {
                return@setOnGestureLeftUpListener
            }
            // Brightness moves in steps of 5, clamped to 0..100. For example, 98 goes to 100.
            var brightness = polyv_video_view.getBrightness(mThis)
            brightness = brightness + 5
            if (brightness > 100) {
                brightness = 100
            }
            polyv_video_view.setBrightness(mThis, brightness)
            polyv_player_light_view.setViewLightValue(brightness, end)
        }

        // 手势左侧区域下滑的监听：调低亮度
        polyv_video_view.setOnGestureLeftDownListener { start, end ->
            if (polyv_player_media_controller.isLocked) {
                return@setOnGestureLeftDownListener
            }
            var brightness = polyv_video_view.getBrightness(mThis)
            brightness = brightness - 5
            if (brightness < 0) {
                brightness = 0
            }
            polyv_video_view.setBrightness(mThis, brightness)
            polyv_player_light_view.setViewLightValue(brightness, end)
        }

        // 手势右侧区域上滑的监听：调高音量
        polyv_video_view.setOnGestureRightUpListener { start, end ->
            if (polyv_player_media_controller.isLocked) {
                return@setOnGestureRightUpListener
            }
            // Volume moves in steps of 10, clamped to 0..100. For example, 95 goes to 100.
            var volume = polyv_video_view.getVolume()
            volume = volume + 10
            if (volume > 100) {
                volume = 100
            }
            polyv_video_view.setVolume(volume)
            polyv_player_volume_view.setViewVolumeValue(volume, end)
        }

        // 手势右侧区域下滑的监听：调低音量
        polyv_video_view.setOnGestureRightDownListener { start, end ->
            if (polyv_player_media_controller.isLocked) {
                return@setOnGestureRightDownListener
            }
            var volume = polyv_video_view.getVolume()
            volume = volume - 10
            if (volume < 0) {
                volume = 0
            }
            polyv_video_view.setVolume(volume)
            polyv_player_volume_view.setViewVolumeValue(volume, end)
        }

        // 手势向左滑动的监听：快退
        polyv_video_view.setOnGestureSwipeLeftListener(object : IPolyvOnGestureSwipeLeftListener {
            override fun callback(start: Boolean, times: Int, isEnd: Boolean) {
                if (polyv_player_media_controller.isLocked) {
                    return
                }
                polyv_player_media_controller.hideTickTips()

                // Zero means no swipe is in progress, so the first callback of a swipe anchors at
                // the current play position; every ending path sets it back to 0.
                if (fastForwardPos == 0) {
                    fastForwardPos = polyv_video_view.currentPosition
                }
                if (isEnd) {
                    if (fastForwardPos < 0) {
                        fastForwardPos = 0
                    }
                    if (polyv_player_media_controller.canDragSeek(fastForwardPos)) {
                        polyv_video_view.seekTo(fastForwardPos)
                        // After rewinding from the completed state, the seek alone does not
                        // resume, so playback is started explicitly.
                        if (polyv_video_view.isCompletedState) {
                            polyv_video_view.start()
                        }
                    }
                    fastForwardPos = 0
                } else {
                    // Each unit of times moves 1000 ms. For example, position 5000 with times 3
                    // gives 2000.
                    fastForwardPos -= times * 1000
                    if (fastForwardPos <= 0) {
                        // A rewind that reaches the start is stored as -1, not 0, so the next
                        // callback does not take 0 for "no swipe" and re-anchor at the current
                        // position. It is clamped to 0 before seeking.
                        fastForwardPos = -1
                    }
                }
                polyv_player_progress_view.setViewProgressValue(
                    fastForwardPos,
                    polyv_video_view.duration,
                    isEnd,
                    false
                )
            }
        })

        // 手势向右滑动的监听：快进
        polyv_video_view.setOnGestureSwipeRightListener(object : IPolyvOnGestureSwipeRightListener {
            override fun callback(start: Boolean, times: Int, isEnd: Boolean) {
                if (polyv_player_media_controller.isLocked) {
                    return
                }
                polyv_player_media_controller.hideTickTips()

                if (fastForwardPos == 0) {
                    fastForwardPos = polyv_video_view.currentPosition
                }
                if (isEnd) {
                    if (fastForwardPos > polyv_video_view.duration) {
                        fastForwardPos = polyv_video_view.duration
                    }
                    if (polyv_player_media_controller.canDragSeek(fastForwardPos)) {
                        // In the completed state a seek to the very end would only complete again.
                        // So playback restarts only when the target is before the duration.
                        if (!polyv_video_view.isCompletedState) {
                            polyv_video_view.seekTo(fastForwardPos)
                        } else {
                            if (polyv_video_view.isCompletedState
                                && fastForwardPos != polyv_video_view.duration
                            ) {
                                polyv_video_view.seekTo(fastForwardPos)
                                polyv_video_view.start()
                            }
                        }
                    }
                    fastForwardPos = 0
                } else {
                    fastForwardPos += times * 1000
                    if (fastForwardPos > polyv_video_view.duration) {
                        fastForwardPos = polyv_video_view.duration
                    }
                }
                polyv_player_progress_view.setViewProgressValue(
                    fastForwardPos,
                    polyv_video_view.duration,
                    isEnd,
                    true
                )
            }
        })

        polyv_video_view.setOnGestureClickListener { start, end ->
            if (!polyv_video_view.isInPlaybackState && !polyv_video_view.isExceptionCompleted) {
                return@setOnGestureClickListener
            }
            if (polyv_player_media_controller != null) {
                if (polyv_player_media_controller.isShowing) {
                    polyv_player_media_controller.hide()
                } else {
                    polyv_player_media_controller.show()
                }
            }
        }

        polyv_video_view.setOnGestureDoubleClickListener {
            // A double tap toggles play and pause only when the controller is not locked. The
            // toast is shown only when it pauses.
            if (!polyv_video_view.isInPlaybackState && !polyv_video_view.isExceptionCompleted) {
                return@setOnGestureDoubleClickListener
            }
            if (polyv_player_media_controller != null && !polyv_player_media_controller.isLocked) {
                if (polyv_video_view.isPlaying) {
                    ToastUtil.showToastShort("已暂停")
                }
                polyv_player_media_controller.playOrPause()
            }
        }

        // 长按时倍速播放，松开后恢复原速度
        polyv_video_view.setOnGestureLongTouchListener { first, isLongTouch, last ->
            if (isLongTouch) {
                beforeTouchSpeed =
                    polyv_video_view.speed
                // Speed-up applies only while playing, unlocked and below double speed.
                // beforeTouchSpeed is recorded either way, so on release the speed is restored
                // unchanged when nothing was raised.
                if (beforeTouchSpeed < DOUBLE_PLAY_SPEED&&polyv_video_view.isPlaying
                    &&!polyv_player_media_controller.isLocked) {
                    polyv_video_view.speed = DOUBLE_PLAY_SPEED
                    polyv_player_touch_speed_layout.show()
                }
            } else {
                polyv_video_view.speed = beforeTouchSpeed
                // The speed view takes tenths. For example, 1.5f is passed as 15.
                polyv_player_media_controller.initSpeedView((beforeTouchSpeed * 10).toInt())
                polyv_player_touch_speed_layout.hide()
            }
        }

        // The next button does nothing unless there is a current video and a next one after it.
        polyv_player_media_controller?.setNextLis {
            activeVideo?.let {
                getNextVideo(it)?.let {
                    catalogFragment.startPlay(it)
                }
            }
        }
        flow_play_button.setOnClickListener(flowButtonOnClickListener)
        // Cancelling resumes the current video without saving the mobile-data preference.
        cancel_flow_play_button.setOnClickListener {
            flow_play_layout.visibility = View.GONE
            polyv_video_view.start()
        }
        iv_set = findViewById(R.id.iv_set)
        iv_set_port = findViewById(R.id.iv_set_port)
        iv_video_collect_land = findViewById(R.id.iv_video_collect_land)
        iv_video_collect_port = findViewById(R.id.iv_video_collect_port)
        iv_set?.setOnClickListener(this)
        iv_set_port?.setOnClickListener(this)
        iv_video_collect_land?.setOnClickListener(this)
        iv_video_collect_port?.setOnClickListener(this)
    }

}

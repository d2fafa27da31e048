package com.dallalor.zenratia.ui.study.catalog

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.easefun.polyvsdk.PlayMode
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.player.PolyvPlayerMediaController
import com.easefun.polyvsdk.util.PolyvNetworkDetection
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.VideoExerciseBean
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import java.util.ArrayList

class StudyCatalogActivity : AppBaseActivity() {

    lateinit var catalogFragment: StudyCatalogFragment
    lateinit var mProdInfo: ProdStudyInfo
    var prodDetail: ProdDetailEntity? = null

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private val studyViewModel: StudyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }

    private lateinit var reqBean: ReqStudyFlowBean
    var fromDetail = false
    var firstFlowBean: ReqStudyFlowBean? = null
    var mAnimationDrawable: AnimationDrawable? = null
    var hasShowVideo = false  //是否已经显示播放器，用来做视频播放窗口的显示逻辑控制
    private var hasProcessAskTips = false

    private var bitrate = 0
    private var fileType = 0

    var iv_set: ImageView? = null// 标题栏设置
    var iv_set_port: ImageView? = null
    var portVideoSettingDialog: Dialog? = null// 竖屏设置
    var landVideoSettingDialog: Dialog? = null// 横屏设置
    var iv_video_collect_land: ImageView? = null//横屏收藏按钮
    var iv_video_collect_port: ImageView? = null//竖屏收藏按钮
    private var fastForwardPos = 0 //用于快进快退
    private var beforeTouchSpeed = 0f // 备份触摸前的速度

    private var collectIng = false      //是否正在进行收藏
    private var catalogLayout = 0

    private var mLastClickBackTime: Long = 0
    private var vid: String? = null
    private var isMustFromLocal = false
    var playVideoId: String? = null

    lateinit var mHandler: Handler// 非空

    private var loadPageHolder: LoadPageHolder? = null

    var videoExerciseList: ArrayList<VideoExerciseBean>? = null
    var isResetBitRate = false
    var isVideoFullScreen = false

    private var isKickOff = false
    private var mHeartBeatStatus = "0" // 上一次心跳状态
    private var isPlay = false
    var autoPause = false
    private var headsetReceiver: HeadsetReceiver? = null
    var useHeadset = false

    private var flowButtonOnClickListener: View.OnClickListener? = null
    private var mStudyChooseDialog: Dialog? = null
    private var networkDetection: PolyvNetworkDetection? = null
    private var showNewGuideCount = 0

    // 耳机插拔广播接收器
    inner class HeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing "state" extra, or any value other than 0 or 1, leaves useHeadset
            // unchanged.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {//拔出耳机
                    useHeadset = false
                } else if (1 == intent.getIntExtra("state", 0)) {
                    useHeadset = true//插入耳机
                }

            }
        }
    }

    companion object {
        /**
         * Kept in the companion object, so it is shared by all instances of this activity and
         * survives its recreation.
         */
        private var activeVideo: CatalogContentBean? = null//当前播放章节

        /**
         * 120 * 1000 ms = 2 minutes.
         */
        private const val RECORD_TIME = 120 * 1000L
        private const val WHAT_PLAY_PROGRESS = 2
        private const val WHAT_AUTO_PLAY_NEXT = 1
        private const val WHAT_PLAY_RECORD = 101
        private const val WHAT_AUTO_PLAY_LOOP = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Plays activeVideo. reqBean and mHandler must be initialised before this is called, or access
     * throws UninitializedPropertyAccessException.
     */
    fun prePlayVideo(playMode: PlayMode? = null) {
        val video_layout_container = findViewById<LinearLayout>(R.id.video_layout_container)
        // Already showing this video: only refresh the player, so no flow is uploaded and the
        // heartbeat timer is not restarted.
        if (video_layout_container.visibility == View.VISIBLE && vid == activeVideo?.videoID) {//如果正在播放当前视频
            updateVideoView()//显示播放器,更新播放状态(不是暂停的话就播放)
            return
        }
        reqBean.prodID = mProdInfo.prodID
        reqBean.prodSpecsDetailID = mProdInfo.specID
        val videoID = activeVideo?.videoID
        // A null or empty video ID leaves everything unchanged.
        if (!videoID.isNullOrEmpty()) {
            playVideoId = videoID
            // reLayout runs at most once per activity instance.
            if (!hasShowVideo) {//如果未显示播放器
                hasShowVideo = true
                //显示播放窗口和显示按钮控制播放
                reLayout()
            }
            isResetBitRate = false

            // Upload the previous flow before reqBean.videoID is overwritten below; replaying the
            // same video keeps its flow open.
            if (!StringUtil.isEmpty(reqBean.flowStartTime)) { //说明有上一个学习流水
                if (reqBean.videoID != videoID) {//如果上一个流水的视频ID和当前视频不一样,才需要去提交上一个流水
                    recordVideoFlow()//上传流水
                }
            }
            reqBean.videoID = videoID

            vid = videoID

            // Clear any pending 600 message first so only one 30-second heartbeat chain runs.
            mHandler.removeMessages(600)
            isKickOff = false
            GlobalScopeNetManager.studyHeartBeat(mThis) // 点击播放第一时间发送心跳
            mHandler.sendEmptyMessageDelayed(600, 30000)//开启定时任务30秒执行一次
            val videoLayoutContainer = findViewById<LinearLayout>(R.id.video_layout_container)
            videoLayoutContainer.visibility = View.VISIBLE
            val logoInfo = findViewById<LinearLayout>(R.id.ll_logo_info)
            logoInfo.visibility = View.GONE
            val videoPlace = findViewById<WeightRelativeLayout>(R.id.video_place)
            videoPlace.visibility = View.VISIBLE

            // Each new video starts on automatic bitrate and is not forced to play from local
            // files.
            bitrate = PolyvBitRate.ziDong.num
            isMustFromLocal = false
            fileType = 0

            val polyvPlayerMediaController = findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)
            polyvPlayerMediaController.setVideoTitle(activeVideo?.prodContentName)//设置视频播放器标题
            // On pad layouts playMode is ignored; a null playMode changes neither layout.
            if (!AppUtil.isFitPadUI()) {  // 非平板界面时根据播放模式切换全屏或小屏
                when (playMode) {
                    PlayMode.landScape -> {
                        val title = findViewById<TitleBar>(R.id.titlebar)
                        title.visibility = View.GONE
                        val polyvPlayerMediaController = findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)
                        polyvPlayerMediaController.changeToFullScreen()
                    }
                    PlayMode.portrait -> {
                        val title = findViewById<TitleBar>(R.id.titlebar)
                        title.visibility = View.VISIBLE
                        val polyvPlayerMediaController = findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)
                        polyvPlayerMediaController.changeToSmallScreen()
                    }
                }
            }
            //设置最大播放时长
            if (null != activeVideo) {
                // Unbought content with a trial length is capped, e.g. allowExpSecond 300 gives
                // 300000 ms; every other case passes 0.
                if (activeVideo?.isBuy != 1 && (activeVideo?.allowExpSecond ?: 0) > 0) {
                    (findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller))?.setMaxPlayMillis(
                            (activeVideo?.allowExpSecond ?: 0) * 1000)
                } else {
                    (findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller))?.setMaxPlayMillis(0)
                }
            } else {
                (findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller))?.setMaxPlayMillis(0)
            }
            // Drop the previous video's exercises before the new one starts.
            videoExerciseList = null
            play(vid, bitrate, true, isMustFromLocal)
            updateVideoView()
        }
    }
}

/*
 * Shows a product's study catalog beside an embedded lesson player, and keeps study-time records
 * and a study heartbeat for the lesson being played. The companion start either hands videos whose
 * id contains "-" to the live-replay screen or, after an optional permission prompt, launches this
 * activity with the product info. initView wires the player's listeners and gestures, initData
 * builds the message handler and adds the catalog fragment, and bindEvent fills the screen from
 * the study ViewModel and may start a deep-linked video. Choosing a lesson goes through
 * prePlayVideo and then play. Playing opens a time segment in reqBean, and pause, completion, the
 * five-minute timer and back all submit it through recordVideoFlow. activeVideo in the companion
 * and the mHandler messages are the state that the fragment, this activity and the event handlers
 * share.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import android.content.pm.ActivityInfo
import android.os.Message
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_study_catalog.*
import android.content.IntentFilter
import com.easefun.polyvsdk.video.PolyvVideoView
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.appraise.AppraiseContentBean
import com.dallalor.zenratia.ui.feedback.VideoFeedbackActivity
import com.dallalor.zenratia.ui.paper.video_point.VideoPointExerciseActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.question.QuestionSubmitActivity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.WeightImageView
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.data.chatAI
import com.dallalor.zenratia.db.StudyRecordManager
import com.dallalor.zenratia.ui.product.detail.ProdTeacherAdapter
import com.dallalor.zenratia.ui.teacher.TeacherDetailGroupActivity
import android.os.Build
import android.text.TextUtils
import com.easefun.polyvsdk.player.PolyvPlayerAudioCoverView
import com.easefun.polyvsdk.player.PolyvPlayerPlayErrorView
import com.easefun.polyvsdk.player.PolyvPlayerPreviewView
import com.easefun.polyvsdk.player.PolyvPlayerProgressView
import com.easefun.polyvsdk.video.PolyvVideoUtil
import com.easefun.polyvsdk.view.PolyvLoadingLayout
import com.dallalor.zenratia.bean.CatalogGroupBean
import android.app.Activity
import android.view.ViewGroup
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.google.android.material.appbar.AppBarLayout
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.ui.ai.AiChatBottomActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.zenratia.data.StudyStatusEntity
import com.dallalor.zenratia.entity.req.ReqVideoPointAnswer
import com.dallalor.zenratia.ui.TipDialogActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.Manifest
import android.content.DialogInterface
import android.content.res.Configuration
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.ftd.livepermissions.LivePermissions
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.view.PagerSlidingCenterTabEndLabelStrip
import com.dallalor.zenratia.data.getChatAI

/**
 * Hosts the catalog fragment and the video player views from activity_study_catalog, and routes
 * clicks, EventBus events and ViewModel results to the player and study-record logic.
 */
class StudyCatalogActivity : AppBaseActivity() {

    /**
     * Created in initData and attached either directly or by reLayout, depending on the UI mode.
     * getNextVideo, the handler's auto-play messages and the tab strips all reach the catalog data
     * through it.
     */
    lateinit var catalogFragment: StudyCatalogFragment
    /**
     * Read from the "arg" extra in initData. Every later method that touches product ids relies on
     * initData having run first.
     */
    lateinit var mProdInfo: ProdStudyInfo
    /**
     * Stays null until prodStudyContentLiveData delivers. fillData and the two settings buttons
     * dereference it with !!, so they only work after content has loaded.
     */
    var prodDetail: ProdDetailEntity? = null

    /**
     * Scoped to this activity, and only used here for adding and removing the current video from
     * the collection.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    /**
     * Loads the product's study content and the in-video exercises for the active lesson.
     */
    private val studyViewModel: StudyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }

    /**
     * The study-time segment being built. A non-empty flowStartTime means a segment is open.
     * startTimer opens one, and recordVideoFlow submits it and empties flowStartTime again.
     */
    private lateinit var reqBean: ReqStudyFlowBean
    /**
     * Read from the "arg1" extra. When true, the title-bar detail button just finishes this screen
     * instead of opening a new product detail page.
     */
    var fromDetail = false
    /**
     * The last flow record saved for this product, delivered by the "event_study_flow_save" event.
     * Its flowID is copied into reqBean only while both refer to the same videoID.
     */
    var firstFlowBean: ReqStudyFlowBean? = null
    /**
     * Started by updateVideoView while the player container is visible, stopped when it is hidden,
     * and stopped and dropped in onDestroy.
     */
    var mAnimationDrawable: AnimationDrawable? = null
    var hasShowVideo = false  //是否已经显示播放器，用来做视频播放窗口的显示逻辑控制
    /**
     * Set true the first time updateVideoView runs with the player visible, so that block runs
     * once per activity.
     */
    private var hasProcessAskTips = false

    /**
     * Bitrate last passed to play. The retry button, the mobile-data prompt and Wi-Fi recovery
     * replay with it. prePlayVideo resets it to PolyvBitRate.ziDong.num for each new lesson.
     */
    private var bitrate = 0
    /**
     * In play, 0 selects the "video" priority mode and 1 selects "audio". In the mobile-data check
     * it also chooses between the video and the MP3 local-file checks. Both initData and
     * prePlayVideo set it to 0.
     */
    private var fileType = 0

    var iv_set: ImageView? = null// 标题栏设置
    var iv_set_port: ImageView? = null
    var portVideoSettingDialog: Dialog? = null// 竖屏设置
    var landVideoSettingDialog: Dialog? = null// 横屏设置
    var iv_video_collect_land: ImageView? = null//横屏收藏按钮
    var iv_video_collect_port: ImageView? = null//竖屏收藏按钮
    /**
     * 0 means no horizontal swipe is in progress, so the next swipe callback seeds it from the
     * current position. A rewind that reaches the start is stored as -1 rather than 0, so it is
     * not mistaken for "no swipe" on the following callback.
     */
    private var fastForwardPos = 0 //用于快进快退
    private var beforeTouchSpeed = 0f // 备份触摸前的速度

    /**
     * Cleared by every collect, uncollect or error result from userViewModel. While it is set,
     * further collect clicks are ignored.
     */
    private var collectIng = false      //是否正在进行收藏
    /**
     * Tracks where the pad layout has placed catalogFragment: 0 means not yet by reLayout, 1 means
     * fl_catalog_container, 2 means fl_catalog_container_right. reLayout checks it so the fragment
     * is never added twice.
     */
    private var catalogLayout = 0

    /**
     * Time of the last back press that only showed the exit hint. A second press within 2000 ms
     * while playing actually leaves.
     */
    private var mLastClickBackTime: Long = 0
    /**
     * The id currently loaded into the player. prePlayVideo compares it with activeVideo.videoID
     * to skip restarting the same lesson, and the auto-play messages null it to force a restart.
     */
    private var vid: String? = null
    /**
     * Passed through to the player's setVid calls. When true, play skips the mobile-data prompt.
     */
    private var isMustFromLocal = false
    /**
     * Set to the lesson id in prePlayVideo and cleared by pauseVideo and the auto-play messages.
     */
    var playVideoId: String? = null

    /**
     * Created in initData. onDestroy and recordVideoFlow check isInitialized because they can run
     * before that point.
     */
    lateinit var mHandler: Handler// 非空

    /**
     * Built in initView over fl_load_container. refreshData, which initData calls, sets its state,
     * so initView has to run before initData.
     */
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Exercises for the active lesson. null means not yet requested for this lesson: prePlayVideo
     * nulls it and play fetches only while it is null. An empty list stops the position polling.
     */
    var videoExerciseList: ArrayList<VideoExerciseBean>? = null
    /**
     * Lets onPrepared apply the user's default bitrate only once per lesson. prePlayVideo resets
     * it to false.
     */
    var isResetBitRate = false
    /**
     * True while the player fills the screen. Set by the pad full-screen listener and by
     * onConfigurationChanged on phones, and read by onBackPressed, reLayout and updateAiChatView.
     */
    var isVideoFullScreen = false

    /**
     * Set when a "2" heartbeat status arrives while the previous status was not "0". While it is
     * set, incoming flow records are discarded and reqBean.flowID is cleared.
     */
    private var isKickOff = false
    /**
     * Last heartbeat status: starts at "0" and takes "1" or "2" from events or the dialog. onPlay
     * refuses to play while it is "2", and onDestroy and pauseVideo report status "1" when it is
     * "1".
     */
    private var mHeartBeatStatus = "0" // 上一次心跳状态
    /**
     * Result of the player's onActivityStop in onStop. onResume resumes playback only when it is
     * true and background playback is off.
     */
    private var isPlay = false
    /**
     * True when autoPauseVideo paused a playing video before opening another screen. onResume
     * resumes in that case and clears it.
     */
    var autoPause = false
    /**
     * Registered for ACTION_HEADSET_PLUG in initData and unregistered in onDestroy.
     */
    private var headsetReceiver: HeadsetReceiver? = null
    var useHeadset = false

    /**
     * Shared by flow_play_button here and in play. It stores the mobile-data consent, allows
     * mobile data on networkDetection, hides the prompt and replays the current vid.
     */
    private var flowButtonOnClickListener: View.OnClickListener? = null
    /**
     * The "continue on this device" dialog shown on a "2" heartbeat. Kept so its button handler
     * can dismiss it.
     */
    private var mStudyChooseDialog: Dialog? = null
    /**
     * Created in initNetworkDetection during initData. play and the flow button use it with !!, so
     * they rely on initData having run.
     */
    private var networkDetection: PolyvNetworkDetection? = null
    /**
     * Counts catalog-guide runs. showNewGuide only schedules the guide while it is 0.
     */
    private var showNewGuideCount = 0

    // 耳机插拔广播接收器
    inner class HeadsetReceiver : BroadcastReceiver() {
        /**
         * The "state" extra of ACTION_HEADSET_PLUG: 0 clears useHeadset and 1 sets it. Other
         * values, or a missing extra, leave useHeadset as it was.
         */
        override fun onReceive(context: Context?, intent: Intent) {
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
         * survives its recreation; StudyCatalogFragment and StudyCatalogAdapter read and set it.
         */
        var activeVideo: CatalogContentBean? = null//当前播放章节

        /**
         * A study flow record every 5 * 60 * 1000 ms = 5 minutes (the delay of WHAT_PLAY_RECORD).
         */
        private const val RECORD_TIME = 5 * 60 * 1000L
        // Message codes of mHandler: distinct from each other and from WHAT_HEART_BEAT.
        private const val WHAT_PLAY_PROGRESS = 2
        const val WHAT_AUTO_PLAY_NEXT = 1
        private const val WHAT_PLAY_RECORD = 101
        private const val WHAT_AUTO_PLAY_LOOP = 10
        private const val WHAT_HEART_BEAT = 600
        /**
         * Speed used while the player is long-pressed. It is applied only when the current speed
         * is lower, so a user already at 2x or faster keeps their speed.
         */
        const val DOUBLE_PLAY_SPEED = 2f

        /**
         * Entry point for opening a product's study screen. Without network it only shows a toast.
         * A videoID such as "r1-c9" is split into its first two "-" parts and sent to the
         * live-replay screen instead. Otherwise storage and phone-state permissions may be asked
         * for first, but the activity is opened whatever the user chooses.
         */
        fun start(context: Context, fromDetail: Boolean, prodInfo: ProdStudyInfo) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (prodInfo.videoID?.isNotEmpty() == true) {
                    // Set whenever a non-empty videoID is given, even when the id turns out not to
                    // be a live replay and this activity opens instead.
                    HlsApp.getInstance().studyFlowChange = true
                    prodInfo.videoID?.let {
                        if (it.contains("-")) {
                            val arr = it.split("-")
                            if (arr.isNotEmpty() && arr.size > 1) {
                                AppUtil.gotoPolyvLiveback(
                                    context,
                                    arr[0],
                                    arr[1],
                                    prodInfo.catalogID,
                                    prodInfo.prodContentID,
                                    prodInfo.prodID,
                                    prodInfo.specID,
                                    prodInfo.problemStatus,
                                    prodInfo.videoName
                                )
                                return
                            }
                        }
                    }
                }
                val perArr = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                )
                // LivePermissions needs an AppCompatActivity as its lifecycle owner. Any other
                // context, for example an application context, skips the prompt and opens
                // directly.
                val activity = context as? AppCompatActivity
                activity?.let {
                    // The explanation dialog appears only when some permission is missing and
                    // AppUtil.isForbidPermission reports neither phone state nor write storage. In
                    // every other case the screen opens without asking.
                    if (!SystemUtil.hasAllPermission(perArr)) {
                        if (!AppUtil.isForbidPermission(Manifest.permission.READ_PHONE_STATE) &&
                            !AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ) {
                            IDialog.getInstance()
                                .showChooseDialog(
                                    context,
                                    null,
                                    "需要获取存储权限和手机识别码，记录学习信息和防止您的账号被异常登录使用,不会向任何第三方提供您的信息,是否前往获取",
                                    true,
                                    "拒绝",
                                    "同意"
                                ) { which ->
                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        // The screen is launched from inside the permission result
                                        // observer, so it opens only after the system prompt
                                        // reports back.
                                        LivePermissions(activity)
                                            .requestArray(perArr)
                                            .observe(activity) {
                                                innerStart(context, fromDetail, prodInfo)
                                            }
                                    } else {
                                        innerStart(context, fromDetail, prodInfo)
                                    }
                                }
                        } else {
                            innerStart(context, fromDetail, prodInfo)
                        }
                    } else {
                        innerStart(context, fromDetail, prodInfo)
                    }
                } ?: kotlin.run {
                    innerStart(context, fromDetail, prodInfo)
                }
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }

        /**
         * Closes any picture-in-picture player first, then starts this activity with the extras
         * that initData reads back as "arg" and "arg1".
         */
        private fun innerStart(context: Context, fromDetail: Boolean, prodInfo: ProdStudyInfo) {
            //将画中画关闭
            AppUtil.finishPicInPic()
            val intent = Intent(context, StudyCatalogActivity::class.java)
                .apply {
                    putExtra("arg", prodInfo)
                    putExtra("arg1", fromDetail)
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK on Android.
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Makes activeVideo the playing lesson. If the player already shows that lesson, it only
     * refreshes the controls. Otherwise it closes the previous lesson's segment, restarts the
     * 30-second heartbeat chain, shows the player, sets the trial limit and calls play. playMode
     * switches phones to full or small screen, and null keeps the current mode.
     */
    fun prePlayVideo(playMode: PlayMode? = null) {
        val video_layout_container = findViewById<LinearLayout>(R.id.video_layout_container)
        if (video_layout_container.visibility == View.VISIBLE && vid == activeVideo?.videoID) {//如果正在播放当前视频
            updateVideoView()//显示播放器,更新播放状态(不是暂停的话就播放)
            return
        }
        // Copied each time, so the segment submitted by recordVideoFlow always carries this
        // screen's product and spec.
        reqBean.prodID = mProdInfo.prodID
        reqBean.prodSpecsDetailID = mProdInfo.specID
        val videoID = activeVideo?.videoID
        // A lesson without a videoID does nothing: no player is shown and no heartbeat starts.
        if (!videoID.isNullOrEmpty()) {
            playVideoId = videoID
            // reLayout runs only the first time a video is shown in this activity. Later lessons
            // reuse the same layout.
            if (!hasShowVideo) {//如果未显示播放器
                hasShowVideo = true
                //显示播放窗口和显示按钮控制播放
                reLayout()
            }
            // Cleared so the next onPrepared may switch this new lesson to the user's default
            // bitrate.
            isResetBitRate = false

            // A segment still open for a different video is submitted before reqBean.videoID
            // changes. For the same video the open segment is kept and continues.
            if (!StringUtil.isEmpty(reqBean.flowStartTime)) { //说明有上一个学习流水
                if (reqBean.videoID != videoID) {//如果上一个流水的视频ID和当前视频不一样,才需要去提交上一个流水
                    recordVideoFlow()//上传流水
                }
            }
            reqBean.videoID = videoID

            vid = videoID

            // Clear any pending heartbeat message first so only one 30-second chain runs.
            mHandler.removeMessages(WHAT_HEART_BEAT)
            // A new play attempt starts from a normal heartbeat state, so flow records arriving
            // later are accepted again.
            isKickOff = false
            GlobalScopeNetManager.studyHeartBeat(mThis) // 点击播放第一时间发送心跳
            mHandler.sendEmptyMessageDelayed(WHAT_HEART_BEAT, 30000)//开启定时任务30秒执行一次
            val videoLayoutContainer = findViewById<LinearLayout>(R.id.video_layout_container)
            videoLayoutContainer.visibility = View.VISIBLE
            val logoInfo = findViewById<LinearLayout>(R.id.ll_logo_info)
            logoInfo.visibility = View.GONE
            val videoPlace = findViewById<WeightRelativeLayout>(R.id.video_place)
            videoPlace.visibility = View.VISIBLE

            // Each new lesson starts at the automatic bitrate, online playback allowed and video
            // priority, whatever the previous lesson used.
            bitrate = PolyvBitRate.ziDong.num
            isMustFromLocal = false
            fileType = 0

            val polyvPlayerMediaController = findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)
            polyvPlayerMediaController.setVideoTitle(activeVideo?.prodContentName)//设置视频播放器标题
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
                    else -> {}
                }
            }
            //设置最大播放时长
            if (null != activeVideo) {
                if (activeVideo?.isBuy != 1 && (activeVideo?.allowExpSecond ?: 0) > 0) {
                    (findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller))?.setMaxPlayMillis(
                            (activeVideo?.allowExpSecond ?: 0) * 1000)
                } else {
                    (findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller))?.setMaxPlayMillis(0)
                }
            } else {
                (findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller))?.setMaxPlayMillis(0)
            }
            // Forces play to request the exercises for this lesson instead of reusing the previous
            // lesson's list.
            videoExerciseList = null
            play(vid, bitrate, true, isMustFromLocal)
            updateVideoView()
        }
    }

    /**
     * Connects the player, its controller, loading and cover views, sets the player options and
     * registers every player callback and gesture. The controls and the retry path all call back
     * into play with the stored vid, bitrate and isMustFromLocal.
     */
    override fun initView() {
        super.initView()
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
        val displayName = if (StringUtil.isEmpty(phoneNum)) HlsApp.instance.appName else phoneNum
        // 设置跑马灯
        polyv_video_view.setMarqueeView(polyv_marquee_view,
            PolyvMarqueeItem().setStyle(2)
                .setDuration(5000).setText(displayName)
                .setSize(16).setColor(HlsApp.mainColor).setTextAlpha(30)
                .setInterval(20000).setLifeTime(5000).setTweenTime(5000).setHasStroke(true)
                .setBlurStroke(true).setStrokeWidth(2).setStrokeColor(Color.MAGENTA).setStrokeAlpha(25))

        // 平板UI下自行处理全屏切换
        if (AppUtil.isFitPadUI()) {
            if (polyv_player_media_controller != null) {
                polyv_player_media_controller.setOnFullScreenListener { isFullScreen ->
                    if (isFullScreen) {
                        isVideoFullScreen = true
                        // The device is already landscape, so the landscape request below may not
                        // produce a configuration change. reLayout is called directly to apply the
                        // full-screen sizes.
                        if (PolyvScreenUtils.isLandscape(mThis)) {
                            reLayout()
                        }
                        // 全屏时，视频直接全屏
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        isVideoFullScreen = false
                        // 半屏时，调整旋转方向
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        reLayout()
                    }
                    // 更新AI Chat布局
                    updateAiChatView()
                }
            }
        }
        // The right title button shows only an icon and opens product detail. Its visibility is
        // set later by the content observer and by updateVideoView.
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
            // An MP3 source shows only the audio cover, while a video hides it. Then the
            // controller and the progress view are told the new duration.
            if (polyv_video_view.video != null
                && polyv_video_view.video!!.isMp3Source
            ) {
                polyv_source_audio_cover.onlyShowCover(polyv_video_view)
            } else {
                polyv_source_audio_cover.hide()
            }
            polyv_player_media_controller.preparedView()
            polyv_player_progress_view.setViewMaxValue(polyv_video_view.duration)
            // Applies the stored default bitrate when it is nonzero and below 4, and only once per
            // lesson because of isResetBitRate. For example, a default of 2 on a video prepared at
            // bitrate 3 triggers changeBitRate(2), and later prepares of the same lesson do not
            // switch again.
            if (NetDataManager.videoBitrate != 0 && NetDataManager.videoBitrate < 4) {
                val bitrate = polyv_video_view.getBitRate()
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

        // Only the two buffering codes update the speed overlay. true is returned for every code.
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
            true
        }

        // 设置无错误、暂停、完成状态下的监听
        polyv_video_view.setOnPlayPauseListener(object : IPolyvOnPlayPauseListener {
            // Nothing happens while finishing. Otherwise the segment is submitted and exercise
            // polling stops. Loop mode 1 replays the same lesson after 2 s, and mode 2 plays the
            // next lesson after 2 s, wrapping to the start of the catalog. Other modes leave the
            // player stopped.
            override fun onCompletion() {
                if (!isFinishing) {
                    polyv_cover_view.stopAnimation()
                    recordVideoFlow()
                    mHandler.removeMessages(WHAT_PLAY_PROGRESS)
                    if (activeVideo != null) {
                        when (UserSettingData.getInstance().videoPlayLoopMode) {
                            //从头循环播放
                            1 -> {
                                ToastUtil.showToastShort("即将从头播放")
                                val msg = Message.obtain()
                                msg.what = WHAT_AUTO_PLAY_LOOP
                                msg.obj = activeVideo
                                mHandler.sendMessageDelayed(msg, 2000L)
                                HlsApp.instance.studyFlowChange = true
                            }
                            //自动播放下一节
                            2 -> {
                                // getNextVideoForLoop returns null only when there is no next
                                // lesson and the first group has no entries, and in that case no
                                // message is sent.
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

            // Each pause closes the open segment and stops the exercise poll. onPlay opens a fresh
            // segment on resume.
            override fun onPause() {
                polyv_cover_view.stopAnimation()
                polyv_video_view.disableScreenCAP(mThis, false)
                recordVideoFlow()
                mHandler.removeMessages(WHAT_PLAY_PROGRESS)
            }

            override fun onPlay() {
                // While the heartbeat status is "2", this device may not continue, so any attempt
                // to play is paused at once.
                if (mHeartBeatStatus == "2") {
                    polyv_video_view?.pause()
                } else {
                    polyv_cover_view.startAnimation()
                    //下面是防截屏代码
                    polyv_video_view.disableScreenCAP(mThis, true)

                    // Starts a new segment and the five-minute record timer, then polls the
                    // position every second for exercise points.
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
                ToastUtil.showToastShort("状态错误 $status")
            }
        }

        // 视频播放失败的监听
        polyv_video_view.setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 { errorCode ->
            LogUtil.writeDebug("播放失败")
            polyv_player_play_error_view.show(errorCode, polyv_video_view, vid)
            true
        })

        // 手势左侧区域上滑的监听：调高亮度
        polyv_video_view.setOnGestureLeftUpListener { start, end ->
            if (polyv_player_media_controller.isLocked) {
                return@setOnGestureLeftUpListener
            }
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
            // Rewind by swipe: the first callback seeds the target from the current position, and
            // each callback subtracts times seconds. For example, 5000 ms with times 3 gives 2000,
            // and another 3 gives -1000, stored as -1. On isEnd the target is clamped to 0, seeked
            // to if the controller allows it, and playback restarts if the video had completed.
            override fun callback(start: Boolean, times: Int, isEnd: Boolean) {
                if (polyv_player_media_controller.isLocked) {
                    return
                }
                polyv_player_media_controller.hideTickTips()

                if (fastForwardPos == 0) {
                    fastForwardPos = polyv_video_view.currentPosition
                }
                if (isEnd) {
                    if (fastForwardPos < 0) {
                        fastForwardPos = 0
                    }
                    if (polyv_player_media_controller.canDragSeek(fastForwardPos)) {
                        polyv_video_view.seekTo(fastForwardPos)
                        if (polyv_video_view.isCompletedState) {
                            polyv_video_view.start()
                        }
                    }
                    fastForwardPos = 0
                } else {
                    fastForwardPos -= times * 1000
                    if (fastForwardPos <= 0) {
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
            // Fast-forward by swipe, capped at the duration. For example, 58000 ms plus times 5 in
            // a 60000 ms video stops at 60000. A completed video is only seeked and restarted when
            // the target is not the very end, so swiping to the end after completion leaves it
            // finished.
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

        // Single taps toggle the controller only while the player is in a playback state or has
        // completed with an exception. Before loading they are ignored.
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

        // A double tap toggles play and pause unless the controls are locked. The toast is shown
        // only when pausing.
        polyv_video_view.setOnGestureDoubleClickListener {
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
                if (beforeTouchSpeed < DOUBLE_PLAY_SPEED&&polyv_video_view.isPlaying
                    &&!polyv_player_media_controller.isLocked) {
                    polyv_video_view.speed = DOUBLE_PLAY_SPEED
                    polyv_player_touch_speed_layout.show()
                }
            } else {
                polyv_video_view.speed = beforeTouchSpeed
                polyv_player_media_controller.initSpeedView((beforeTouchSpeed * 10).toInt())
                polyv_player_touch_speed_layout.hide()
            }
        }

        // The controller's next button uses getNextVideo, which does not wrap, and lets the
        // catalog fragment start that lesson.
        polyv_player_media_controller?.setNextLis {
            activeVideo?.let {
                getNextVideo(it)?.let {
                    catalogFragment.startPlay(it)
                }
            }
        }
        flow_play_button.setOnClickListener(flowButtonOnClickListener)
        // Declining mobile data here still starts the player, which then uses whatever the player
        // already has loaded.
        cancel_flow_play_button.setOnClickListener {
            flow_play_layout.visibility = View.GONE
            polyv_video_view.start()
        }
        // These buttons live in the player layouts and are looked up by id. Their clicks go
        // through onClick.
        iv_set = findViewById(R.id.iv_set)
        iv_set_port = findViewById(R.id.iv_set_port)
        iv_video_collect_land = findViewById(R.id.iv_video_collect_land)
        iv_video_collect_port = findViewById(R.id.iv_video_collect_port)
        iv_set?.setOnClickListener(this)
        iv_set_port?.setOnClickListener(this)
        iv_video_collect_land?.setOnClickListener(this)
        iv_video_collect_port?.setOnClickListener(this)
    }

    /**
     * Opens the question screen with this lesson's content ID and the current playback position in
     * milliseconds. It then pauses through autoPauseVideo, so onResume resumes playback on return.
     * Without an active lesson it only shows a toast.
     */
    fun gotoAskTeacher() {
        activeVideo?.let {
            if (NetworkUtil.isNetworkAvailable()) {
                QuestionSubmitActivity.start(mThis, mProdInfo.specID, it.ID.toString(),
                        findViewById<PolyvVideoView>(R.id.polyv_video_view).currentPosition)
                autoPauseVideo()
            } else ToastUtil.showNetUnAvailableToast()
        } ?: ToastUtil.showToastShort("数据丢失，稍后再试")
    }

    /**
     * Opens the comment screen for the active lesson and pauses the same way as asking a question.
     * Without an active lesson nothing happens.
     */
    fun gotoVideoComment() {
        activeVideo?.let {
            if (NetworkUtil.isNetworkAvailable()) {
                val content = AppraiseContentBean().apply {
                    targetID = it.prodContentID
                    targetType = 2
                    prodSpecsID = mProdInfo.specID
                    targetName = it.prodContentName
                }
                AppraiseActivity.start(mThis, content)
                autoPauseVideo()
            } else ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * The video is paused before leaving, so onResume can resume it. The current vid goes with the
     * feedback.
     */
    fun gotoPlayVideoFeedback() {
        autoPauseVideo()
        VideoFeedbackActivity.start(mThis, mProdInfo.prodID, mProdInfo.specID, vid)
    }

    /**
     * When the user came from product detail, finishing returns there instead of stacking a second
     * detail screen.
     */
    fun gotoProdDetail() {
        if (fromDetail) finish() else ProductDetailActivity.start(mThis, mProdInfo.prodID, mProdInfo.specID, true)
    }

    /**
     * Reads the extras, creates the segment bean, the fragment and the message handler, then sets
     * up the error view, network detection and the headset receiver, places the fragment and
     * starts loading content. mProdInfo and mHandler are lateinit, so later callbacks depend on
     * this having run.
     */
    override fun initData() {
        mProdInfo = intent.getSerializableExtra("arg") as ProdStudyInfo
        fromDetail = intent.getBooleanExtra("arg1", false)
        reqBean = ReqStudyFlowBean()
        catalogFragment = StudyCatalogFragment()
        // Built with the looper of the thread running initData. Every delayed task of this screen,
        // including auto-play, exercise polling, segment recording and heartbeat, goes through it.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    WHAT_AUTO_PLAY_NEXT, WHAT_AUTO_PLAY_LOOP -> {
                        // Clearing vid makes prePlayVideo's same-video check fail, so loop mode
                        // can restart the lesson that just ended.
                        vid = null
                        playVideoId = null
                        (msg.obj as? CatalogContentBean)?.let { bean -> catalogFragment?.startPlay(bean) }
                    }
                    WHAT_PLAY_PROGRESS -> {
                        // Polls the position each second and rounds to the nearest second, so
                        // 12499 ms gives 12 and 12500 ms gives 13. The first exercise whose
                        // appearSeconds matches is opened if its showCount is 0, and polling then
                        // stops until the list is reloaded. An empty list also stops polling.
                        videoExerciseList?.let { list ->
                            if (list.isEmpty()) return
                            val curMillis = findViewById<PolyvVideoView>(R.id.polyv_video_view).currentPosition
                            val curSecond = (curMillis + 500) / 1000
                            val jumpBean = list.firstOrNull { bean -> curSecond == bean.appearSeconds }
                            jumpBean?.takeIf { it.showCount == 0 }?.let {
                                VideoPointExerciseActivity.start(mThis, it.videoID, it.questionIDs, it.isSkip)
                                return
                            }
                            mHandler.sendEmptyMessageDelayed(WHAT_PLAY_PROGRESS, 1000)
                        }
                    }
                    WHAT_PLAY_RECORD -> {
                        // Every RECORD_TIME the open segment is submitted and a new one starts at
                        // the current server time. recordVideoFlow removes this message, so it is
                        // posted again afterwards.
                        LogUtil.writeDebug("时间到了作记录")
                        recordVideoFlow()
                        reqBean.flowStartTime = TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
                        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_RECORD, RECORD_TIME)
                    }
                    WHAT_HEART_BEAT -> {
                        // Sends a heartbeat and posts the next one in 30 s. The chain continues
                        // until pauseVideo, a "2" status or onDestroy removes it.
                        GlobalScopeNetManager.studyHeartBeat(mThis)
                        mHandler.sendEmptyMessageDelayed(WHAT_HEART_BEAT, 30 * 1000L)
                    }
                }
            }
        }
        initPlayErrorView()
        PolyvScreenUtils.generateHeight16_9(this)
        fileType = 0
        initNetworkDetection(fileType)
        // The receiver registered here is unregistered in onDestroy.
        var filter = IntentFilter()
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        headsetReceiver = HeadsetReceiver()
        registerReceiver(headsetReceiver, filter)
        // On pads, reLayout chooses the container for the current orientation. On phones the
        // fragment is added once to fl_catalog_container.
        if (AppUtil.isFitPadUI()) {
            reLayout()
        } else {
            supportFragmentManager.beginTransaction()
                    .add(com.zenratia.A6072114656807.R.id.fl_catalog_container, catalogFragment)
                    .commit()
        }
        refreshData()
    }

    /**
     * Registers the catalog and AI-entry clicks and observes the ViewModels. The study-content
     * observer fills the header and catalog and, when the screen was opened for a specific lesson,
     * either jumps to its live replay or selects it and starts playback.
     */
    override fun bindEvent() {

        super.bindEvent()
        findViewById<LinearLayout>(R.id.ll_catalog_position).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_catalog_position_h).setOnClickListener(this)
        if (chatAI) {
            findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).setOnClickListener(this)
        }

        // Any user ViewModel error releases the collect lock, so the button works again.
        userViewModel.errorLiveData.observe(this) { errorBean ->
            collectIng = false
        }
        // The result is applied only if the same lesson is still active, because the user may have
        // switched lessons while the request was running.
        userViewModel.collectLiveData.observe(this) { prodContentId ->
            collectIng = false
            if (activeVideo?.prodContentID == prodContentId) {
                activeVideo?.isCollect = 1
                updateVideoView()
            }
        }
        userViewModel.delCollectLiveData.observe(this) { prodContentId ->
            collectIng = false
            if (activeVideo?.prodContentID == prodContentId) {
                activeVideo?.isCollect = 0
                updateVideoView()
            }

        }

        // Only errors from the content request change the load page. Errors from other study
        // requests are left to other handlers.
        studyViewModel.errorLiveData.observe(this) { errorBean ->
            if ("getProdStudyContent" == errorBean.type) {
                showEmptyOrError(loadPageHolder, errorBean)
            }
        }
        studyViewModel.prodStudyContentLiveData.observe(this) { prodDetail ->
            this.prodDetail = prodDetail
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            // info.isShow decides whether the detail button appears. updateVideoView hides it
            // again while a video is shown.
            if (prodDetail.info?.isShow == 1) {
                findViewById<TitleBar>(R.id.titlebar).tv_right.visibility = View.VISIBLE
            } else {
                findViewById<TitleBar>(R.id.titlebar).tv_right.visibility = View.GONE
            }
            fillData()
            catalogFragment.content = prodDetail.contentList
            catalogFragment.productDetailBean = prodDetail.info
            catalogFragment.updateData()


            // A target lesson is given either by videoID or by a content type of "6" together with
            // a prodContentID.
            if (mProdInfo.videoID?.isNotEmpty() == true || (mProdInfo.contentType == "6" && mProdInfo.prodContentID?.isNotEmpty() == true)) {
                var isJump = false
                // contentId defaults to the catalog ID passed in and is replaced only when a
                // matching catalog entry is found.
                var contentId: String? = mProdInfo.catalogID
                var roomId: String? = null
                var channelID: String? = null
                var videoName: String? = null
                var prodContentID: String? = null

                mProdInfo.videoID?.also {
                    // A videoID with "-" is already a room and channel pair and jumps straight to
                    // the replay.
                    if (it.contains("-")) {
                        val videoArr = mProdInfo.videoID.split("-")
                        if (videoArr.isNotEmpty() && videoArr.size > 1) {
                            isJump = true
                            roomId = videoArr[0]
                            channelID = videoArr[1]
                            videoName = mProdInfo.videoName
                            prodContentID = mProdInfo.prodContentID
                        }
                    } else {
                        // Look for the live replay whose channel ID equals videoID
                        prodDetail.contentList?.forEach { topBean ->
                            if (topBean.contentType == "6") {
                                topBean.contentList?.forEach { catalogTypeBean ->
                                    catalogTypeBean.content.forEach { catalogContent ->
                                        catalogContent.videoID?.let {
                                            if (it.contains("-")) {
                                                val videoArr = catalogContent.videoID.split("-")
                                                if (videoArr.isNotEmpty() && videoArr.size > 1 && videoArr[1] == mProdInfo.videoID) {
                                                    isJump = true
                                                    channelID = videoArr[1]
                                                    roomId = videoArr[0]
                                                    contentId = catalogContent.ID.toString()
                                                    videoName = catalogContent.prodContentName
                                                    prodContentID = catalogContent.prodContentID
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
                if (isJump) {
                    AppUtil.gotoPolyvLiveback(
                        mThis,
                        roomId!!,
                        channelID,
                        contentId,
                        prodContentID,
                        mProdInfo.prodID,
                        mProdInfo.specID,
                        prodDetail.info.problemStatus,
                        videoName
                    )
                } else {
                    // Open a matching live replay, otherwise mark the matching video as active
                    prodDetail.contentList?.forEach { topBean ->
                        if (topBean.contentType == "6") {
                            topBean.contentList?.forEach { catalogTypeBean ->
                                catalogTypeBean.content.forEach { catalogContent ->
                                    if (catalogContent.videoID == mProdInfo.videoID || catalogContent.prodContentID == mProdInfo.prodContentID) {
                                        if (catalogContent.videoID?.contains("-") == true) {
                                            val videoArr = catalogContent.videoID.split("-")
                                            if (videoArr.isNotEmpty() && videoArr.size > 1) {
                                                channelID = videoArr[1]
                                                roomId = videoArr[0]
                                                contentId = catalogContent.ID.toString()
                                                AppUtil.gotoPolyvLiveback(
                                                    mThis,
                                                    roomId!!,
                                                    channelID,
                                                    contentId,
                                                    catalogContent.prodContentID,
                                                    mProdInfo.prodID,
                                                    mProdInfo.specID,
                                                    prodDetail.info.problemStatus,
                                                    catalogContent.prodContentName
                                                )
                                            }
                                        } else {
                                            activeVideo = catalogContent
                                        }


                                    }
                                }
                            }
                        }

                    }
                    // Switches the catalog to tab "6", redraws it to highlight the lesson and
                    // starts playback without changing the screen mode.
                    if (activeVideo != null) {
                        catalogFragment.changeTab("6")
                        catalogFragment.notifyAdapterChanged()
                        prePlayVideo()
                    }

                }


            }
            // Runs on each content load whether or not a lesson was targeted, after the deep-link
            // handling.
            StudyRecordManager.tryPushDBStudyRecord()

            AppUtil.initAiChatEntry(findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry))
            showNewGuide()
        }

        // A new exercise list resets the poll: any pending check is dropped, and a new one starts
        // after 1 s only when the list has entries.
        studyViewModel.videoPointExercisesLiveData.observe(this) {
            this.videoExerciseList = it
            mHandler.removeMessages(WHAT_PLAY_PROGRESS)
            if (!videoExerciseList.isNullOrEmpty()) {
                mHandler.sendEmptyMessageDelayed(WHAT_PLAY_PROGRESS, 1000)
            }
        }

    }

    /**
     * Shows the loading state and asks for the product's study content. The result arrives in the
     * observers set up in bindEvent.
     */
    override fun refreshData() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.getProdStudyContent(mProdInfo.prodID, mProdInfo.specID)
    }

    /**
     * Fills the product header. It must only run after prodDetail is set, since it dereferences it
     * with !!. The teacher row is hidden when the list is null or empty.
     */
    private fun fillData() {
        val detailInfo = this.prodDetail!!.info
        findViewById<TextView>(R.id.tv_prod_name).text = detailInfo.prodName
        ImgLoader.display(mThis, detailInfo.prodMainDiagram, findViewById<WeightImageView>(R.id.iv_prod_logo))
        findViewById<TextView>(R.id.tv_valid_date).text = detailInfo.prodValid
        val teacherList = prodDetail!!.teacherList
        if (teacherList.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rv_teacher).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_teacher).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_teacher).layoutManager = LinearLayoutManager(mThis, RecyclerView.HORIZONTAL, false)
            val adapter = ProdTeacherAdapter()
            adapter.data = teacherList
            findViewById<RecyclerView>(R.id.rv_teacher).adapter = adapter

            adapter.setOnItemClickListener { _, _, position ->
                clickTeacher(adapter.getItem(position))
            }
        }

    }

    /**
     * Teachers flagged as class managers are not clickable.
     */
    private fun clickTeacher(teacherBean: TeacherBean) {
        if (teacherBean.isClassMgr) {
            return
        }

        TeacherDetailGroupActivity.start(mThis, teacherBean)
    }

    /**
     * Hands the mobile-data prompt views to the controller and reacts to network changes during
     * online playback. Local playback ignores them. Switching to mobile data without consent
     * pauses and shows the prompt without a cancel button, and returning to Wi-Fi hides the prompt
     * and resumes the current video or replays it.
     */
    private fun initNetworkDetection(fileType: Int) {
        networkDetection = PolyvNetworkDetection(this)
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller).setPolyvNetworkDetetion(
            networkDetection,
            findViewById<LinearLayout>(R.id.flow_play_layout),
            findViewById<TextView>(R.id.flow_play_button),
            findViewById<TextView>(R.id.cancel_flow_play_button),
            fileType
        );

        networkDetection!!.setOnNetworkChangedListener { netWorkType ->
            if (findViewById<PolyvVideoView>(R.id.polyv_video_view).isLocalPlay()) {
                return@setOnNetworkChangedListener
            }
            if (networkDetection!!.isMobileType()) {
                if (!networkDetection!!.isAllowMobile()) {
                    if (findViewById<PolyvVideoView>(R.id.polyv_video_view).isPlaying()) {
                        findViewById<PolyvVideoView>(R.id.polyv_video_view).pause(true)
                        findViewById<LinearLayout>(R.id.flow_play_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cancel_flow_play_button).visibility = View.GONE
                    }
                }
            } else if (networkDetection!!.isWifiType()) {
                if (findViewById<LinearLayout>(R.id.flow_play_layout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.flow_play_layout).visibility = View.GONE
                    if (findViewById<PolyvVideoView>(R.id.polyv_video_view).isInPlaybackState()) {
                        findViewById<PolyvVideoView>(R.id.polyv_video_view).start()
                    } else {
                        play(vid, bitrate, true, isMustFromLocal)
                    }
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

    /**
     * Loads aVid into the player. The arguments are stored first, so retry and network recovery
     * reuse them. An empty id stops after hiding the error view. On mobile data without consent,
     * online playback is refused unless a matching local file exists. Then the player and its
     * overlays are reset, the priority mode is set and the id is loaded at once or behind the
     * preview view.
     */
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

        // The previous video is released and every overlay reset before the new id is set, so no
        // state from the last lesson carries over.
        findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.release()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)!!.hide()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)!!.resetView()
        findViewById<PolyvLoadingLayout>(R.id.loading_layout)!!.visibility = View.GONE
        findViewById<PolyvPlayerPreviewView>(R.id.polyv_player_first_start_view)!!.hide()
        findViewById<PolyvPlayerProgressView>(R.id.polyv_player_progress_view)!!.resetMaxValue()
        findViewById<PolyvPlayerAudioCoverView>(R.id.polyv_source_audio_cover)!!.hide()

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
            // When a customerID is stored, it is passed to the player as the viewer id. Otherwise
            // the plain setVid call is used.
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
            // With startNow false, the id is loaded only when the preview view's callback fires.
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
        // Exercises are requested at most once per lesson, because prePlayVideo nulls the list for
        // each new one.
        if (videoExerciseList == null) {
            if (activeVideo != null) {
                studyViewModel.getVideoExercises(activeVideo!!.prodContentID)
            }
        }

    }

    // 下一个视频 不循环
    fun getNextVideo(curCatalog: CatalogContentBean): CatalogContentBean? {
        val catalogTypes = catalogFragment.content
        var mGruopList: ArrayList<CatalogGroupBean>? = null
        catalogTypes?.forEach {
            if (it.contentType == "6") {
                mGruopList = it.contentList
            }
        }
        if (mGruopList != null) {
            var isBreak = false
            for (item in mGruopList!!) {
                for (catalogContentBean in item.content) {
                    if (catalogContentBean.videoID == curCatalog.videoID) {
                        isBreak = true
                    }
                    if (isBreak && catalogContentBean.prodContentType == "6") {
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
            val catalogTypes = catalogFragment.content
            var mGruopList: ArrayList<CatalogGroupBean>? = null
            catalogTypes?.forEach {
                if (it.contentType == "6") {
                    mGruopList = it.contentList
                }
            }
            nextInfo = mGruopList?.firstOrNull()?.content?.firstOrNull()

        }
        return nextInfo
    }

    /**
     * The condition reads as (isPlay and no background playback) or autoPause. For example, a
     * video paused by autoPauseVideo resumes even if it was not playing at stop. In
     * picture-in-picture mode the player is left alone.
     */
    override fun onResume() {
        super.onResume()
        // 如果在画中画模式下，就不处理视频
        if (!isInPipMode && (isPlay && !UserSettingData.getInstance().isVideoPlayBackground() || autoPause)) { // 播放
            findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.onActivityResume()
            autoPause = false
        }

        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)!!.resume()

    }

    /**
     * Stops the player when leaving the foreground, unless picture-in-picture or background
     * playback is on, and remembers in isPlay whether it was playing.
     */
    override fun onStop() {
        super.onStop()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.pause()
        // 如果在画中画模式下，就不处理视频
        if (!isInPipMode && !UserSettingData.getInstance().isVideoPlayBackground() && findViewById<PolyvVideoView>(R.id.polyv_video_view) != null) { // 停止播放
            isPlay = findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.onActivityStop()
        }
    }

    // 判断当前是否在画中画模式
    private val isInPipMode: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) isInPictureInPictureMode else false

    /**
     * Opens a segment at the current server time. A previously saved flowID is reused only for the
     * same video, otherwise it is cleared. The length is stored in seconds, so 754321 ms becomes
     * 754. The five-minute record timer is scheduled here.
     */
    private fun startTimer() {
        reqBean.flowStartTime =
            TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
        if (firstFlowBean != null) {
            if (reqBean.videoID == firstFlowBean?.videoID) {
                reqBean.flowID = firstFlowBean?.flowID
            } else {
                firstFlowBean = null
                reqBean.flowID = null
            }
        } else {
            reqBean.flowID = null
        }
        reqBean.videoLength = findViewById<PolyvVideoView>(R.id.polyv_video_view).duration / 1000
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_RECORD, RECORD_TIME)
    }

    /**
     * Stops every handler chain and clears activeVideo, which lives in the companion, so the next
     * screen starts without a selected lesson. The player, the network detection and the headset
     * receiver are released, and status "1" is reported if the heartbeat was normal.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::mHandler.isInitialized) {
            mHandler.removeCallbacksAndMessages(null)
        }
        activeVideo = null

        findViewById<PolyvVideoView>(R.id.polyv_video_view)?.destroy()
        findViewById<PolyvPlayerPreviewView>(R.id.polyv_player_first_start_view)?.hide()
        findViewById<PolyvPlayerAudioCoverView>(R.id.polyv_cover_view)?.hide()
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.disable()
        if (networkDetection != null) {
            networkDetection!!.destroy()
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver)
        }

        mAnimationDrawable?.stop()
        mAnimationDrawable = null

        if (mHeartBeatStatus == "1") {
            GlobalScopeNetManager.updateStudyStatus("1")
        }
    }

    /**
     * activeVideo is read once, so the collect branch works on one snapshot even if the lesson
     * changes during the click.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val curVideo = activeVideo
        when (v?.id) {
            R.id.iv_large_play -> {
                findViewById<ImageView>(R.id.iv_large_play).visibility = View.GONE
                findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.playOrPause()
            }
            R.id.tv_video_ask_teacher -> {
                gotoAskTeacher()
            }
            R.id.ll_catalog_position, R.id.ll_catalog_position_h -> {
                catalogFragment.switchCatalogGroupFilter()
            }
            // Both settings dialogs need prodDetail to be loaded. Each clears its field on
            // dismiss, and onConfigurationChanged dismisses them when the orientation changes.
            R.id.iv_set_port -> {
                portVideoSettingDialog =
                    VideoSettingDialog(this, prodDetail!!.info)
                portVideoSettingDialog?.show()
                portVideoSettingDialog?.setOnDismissListener { portVideoSettingDialog = null }
            }
            R.id.iv_set -> {
                landVideoSettingDialog =
                    VideoSettingFullRightDialog(this, prodDetail!!.info)
                landVideoSettingDialog?.show()
                landVideoSettingDialog?.setOnDismissListener { landVideoSettingDialog = null }
            }

            // collectIng blocks repeated taps until the ViewModel answers. A lesson with isCollect
            // 1 is removed from the collection, and any other is added.
            R.id.iv_video_collect_land, R.id.iv_video_collect_port -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (curVideo != null && !collectIng) {
                        collectIng = true
                        if (curVideo.isCollect == 1) {
                            userViewModel.delCollect(curVideo.prodContentID, 2)
                        } else {
                            userViewModel.collect(
                                curVideo.prodContentID,
                                2,
                                mProdInfo.specID,
                                null
                            )
                        }
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            R.id.lav_ai_chat_entry -> {
                AiChatBottomActivity.start(mThis)
            }
        }
    }

    /**
     * 展示ai聊天入口引导，未展示时再引导目录切换按钮
     */
    fun showNewGuide() {
        try {
            val chatEntry = findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry)
            if (!AppUtil.showAiChatGuideLayout(this, chatEntry)) {
                //ai聊天入口展示失败
                if (showNewGuideCount == 0) { // 只引导一次
                    if (!AppUtil.isFitPadUI()) { //平板设备隐藏目录切换按钮，则不展示引导
                        if (catalogFragment.canShowCatalogGroupFilter()) {
                            HlsApp.getInstance().mHandler?.postDelayed({
                                showNewGuideCount++
                                showGuideLayout()
                            }, 800)
                        }
                    }
                }
            }
        } catch (th: Throwable) {
        }
    }


    /**
     * 新手引导
     */
    private fun showGuideLayout() {
        // The guide is skipped when the screen is closing, because the 800 ms delay may outlast
        // it.
        if (isFinishing) return
        val page = GuidePage.newInstance()
            .addHighLight(findViewById<TextView>(R.id.tv_catalog_position))
            .setEverywhereCancelable(false)
            .setLayoutRes(R.layout.layout_guide_catalog_position, R.id.tv_i_know)
            .setOnLayoutInflatedListener { view, _ ->
                LogUtil.writeDebug("setOnLayoutInflatedListener")
                // Places the guide text 35 dp above the button's on-screen top, measured below the
                // status bar. For example, button top 600 px, status bar 60 px and 35 dp = 105 px
                // give a top margin of 435 px.
                val llGuide = view.findViewById<ViewGroup>(R.id.ll_guide_content)
                val layoutParams = llGuide.layoutParams as? ViewGroup.MarginLayoutParams
                //获取按钮位置
                val location = IntArray(2)
                findViewById<TextView>(R.id.tv_catalog_position).getLocationOnScreen(location)
                //获取状态栏高度
                val titleBarH = UIUtil.getStatusBarHeight(mThis)
                val margTop = location[1] - titleBarH
                val offsetCount = UIUtil.dp2px(mThis, 35f)
                layoutParams?.topMargin = margTop - offsetCount //向上偏移35dp
                llGuide.requestLayout()
            }
        // The "catalog_position" label with alwaysShow(false) lets the guide library show this
        // page once rather than every time.
        NewbieGuide.with(mThis)
            .setLabel("catalog_position")
            .alwaysShow(false)
            .addGuidePage(page)
            .show()
    }

    /**
     * 滚动到顶部
     * @param isRevert 延迟恢复滚动flag
     */
    fun gotoTop(isRevert: Boolean = false) {
        val lp = findViewById<LinearLayout>(R.id.ll_logo_info).layoutParams as AppBarLayout.LayoutParams
        // The layout params are assigned back, because changing the flags alone does not update
        // the layout.
        lp.scrollFlags = 0 //滚动flag为0，则视为AppBarLayout和内部Scroll控件完全不联动
        findViewById<LinearLayout>(R.id.ll_logo_info).layoutParams = lp // 重新设置
        catalogFragment.gotoTop()
        if (!PolyvScreenUtils.isLandscape(mThis)) {
            //竖屏状态
            if (isRevert) {
                HlsApp.getInstance().mHandler?.postDelayed({
                    if (isFinishing) return@postDelayed
                    setScrollFlag()

                }, 1000)
            }
        }

    }


    /**
     * 设置滚动flag
     */
    fun setScrollFlag() {
        // SCROLL together with EXIT_UNTIL_COLLAPSED lets the logo header scroll away with the
        // catalog. Assigning the params back applies the change.
        val lp = findViewById<LinearLayout>(R.id.ll_logo_info).layoutParams as AppBarLayout.LayoutParams

        lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        findViewById<LinearLayout>(R.id.ll_logo_info).layoutParams = lp // 重新设置
    }

    /**
     * Syncs the controls with the player's visibility. While it is shown, the ask-teacher button
     * follows problemStatus, the detail button is hidden, the trial cap and the next-button state
     * are reapplied and the animation runs. The collect icons follow activeVideo.isCollect.
     */
    fun updateVideoView() {
        // enableFastClick comes from the base class and is set to true exactly while the player
        // container is visible.
        enableFastClick = findViewById<LinearLayout>(R.id.video_layout_container)!!.visibility == View.VISIBLE
        if (enableFastClick) {
            if (prodDetail?.info?.problemStatus == 1) {
                findViewById<TextView>(R.id.tv_video_ask_teacher).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_video_ask_teacher).visibility = View.GONE
            }
            findViewById<TitleBar>(R.id.titlebar).tv_right.visibility = View.GONE
        }

        if (findViewById<LinearLayout>(R.id.video_layout_container)!!.visibility == View.VISIBLE && catalogFragment.isShowVideo) {
            activeVideo?.let { courseTvProdChapter ->
                if (courseTvProdChapter.isBuy == 1) {
                    findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setMaxPlayMillis(0)
                } else {
                    //加入试听期时间
                    if (courseTvProdChapter.allowExpSecond > 0) {
                        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setMaxPlayMillis(courseTvProdChapter.allowExpSecond * 1000)
                    } else {
                        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setMaxPlayMillis(0)
                    }
                }
                // The controller's next button is enabled only when getNextVideo, which does not
                // wrap, finds a lesson.
                findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setHasNextVideo(getNextVideo(courseTvProdChapter) != null)
            }

            if (!hasProcessAskTips) {
                hasProcessAskTips = true
                prodDetail?.info?.let {
                    if (it.problemStatus == 1) {
                    }
                }
            }
            mAnimationDrawable?.start()
        } else {
            mAnimationDrawable?.stop()
        }

        if (1 == activeVideo?.isCollect) {
            iv_video_collect_land?.setImageResource(R.drawable.icon_prod_collected)
            iv_video_collect_port?.setImageResource(R.drawable.icon_prod_collected)
        } else {
            iv_video_collect_port?.setImageResource(R.drawable.icon_prod_collect_white)
            iv_video_collect_land?.setImageResource(R.drawable.icon_prod_collect_white)
        }

    }

    /**
     * Pauses only a video that is actually playing and records that in autoPause, so onResume
     * resumes only what it paused here.
     */
    fun autoPauseVideo() {
        if (findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.isPlaying) {
            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.playOrPause()
            autoPause = true
        } else {
            autoPause = false
        }
    }

    /**
     * Closes the player area entirely: the video is paused, the heartbeat chain stopped,
     * activeVideo cleared and the catalog redrawn. A normal heartbeat status is reported as "1"
     * and then reset to "0".
     */
    fun pauseVideo() {
        if (findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.isPlaying) {
            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.playOrPause()
        }

        playVideoId = null //清除点播Id
        findViewById<ImageView>(R.id.iv_large_play).visibility = View.GONE
        findViewById<LinearLayout>(R.id.video_layout_container)!!.visibility = View.GONE
        mHandler.removeMessages(WHAT_HEART_BEAT)
        findViewById<LinearLayout>(R.id.ll_logo_info).visibility = View.VISIBLE
        findViewById<WeightRelativeLayout>(R.id.video_place).visibility = View.GONE
        activeVideo = null
        catalogFragment.notifyAdapterChanged()
        findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.disableScreenCAP(this, false)
        if ("1" == mHeartBeatStatus) {
            GlobalScopeNetManager.updateStudyStatus("1")
            mHeartBeatStatus = "0"
        }

    }

    /**
     * Submits the open segment. The pending five-minute timer is removed first, so the two paths
     * cannot submit the same segment twice. The duration in seconds comes from server time, and
     * under 3 s is dropped: a start at 10:00:00 submitted at 10:00:02.5 gives 2 s and only closes
     * the segment. The video length falls back from the stored value to the player duration, then
     * to activeVideo.videoLength, then to 1.
     */
    private fun recordVideoFlow() {
        LogUtil.writeDebug("记录视频开始时间:${reqBean.flowStartTime}")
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
        reqBean.duration = ((endTime - startTime) / 1000).toInt()
        if (reqBean.duration < 3) {
            reqBean.flowStartTime = ""
            //小于3秒不作记录
            LogUtil.writeDebug("小于3秒不作记录")
            return
        }
        AppUtil.saveLastStudyProd(
            mProdInfo.prodID,
            mProdInfo.specID, prodDetail?.info?.prodName,
            reqBean.videoID,
            "6",
            activeVideo?.prodContentName
        )
        if (reqBean.videoLength==null) {
            reqBean.videoLength =1
        }else if (reqBean.videoLength!! <1) {
            reqBean.videoLength = findViewById<PolyvVideoView>(R.id.polyv_video_view).duration/1000
        }
        if (reqBean.videoLength!! <1) {
            try {
                reqBean.videoLength = activeVideo?.videoLength?.toInt()
            }catch (e:Exception) {}
        }
        if (reqBean.videoLength!! <1) {
            reqBean.videoLength =1
        }

        // The anchor is the playback position in seconds and is at least 1, so a position under
        // one second is sent as 1.
        reqBean.videoAnchor = findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.currentPosition/1000
        if (reqBean.videoAnchor!! <1) {
            reqBean.videoAnchor =1
        }
        GlobalScopeNetManager.recordStudyFlow(reqBean)
        // Closing the segment means nothing else is submitted until startTimer opens a new one.
        reqBean.flowStartTime = ""
    }

    /**
     * Back first leaves full screen. While a video plays, the first press only shows a hint, and a
     * second press more than 2000 ms later does the same again; only a press within 2000 ms
     * records the segment, posts "update_study_flow" and leaves.
     */
    override fun onBackPressed() {
        if (isVideoFullScreen) {
            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.changeToSmallScreen()
            isVideoFullScreen = false
            return
        }
        val currentTime = System.currentTimeMillis()
        if (findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.isPlaying && currentTime - mLastClickBackTime > 2000) {
            mLastClickBackTime = currentTime
            ToastUtil.showToastShort("再次一次退出")
            return
        }
        recordVideoFlow()
        EventBus.getDefault().post(EventEntity("update_study_flow", null))
        super.onBackPressed()
    }

    /**
     * Handles app events on the main thread. Heartbeat statuses only apply when they were reported
     * for this screen's class, and a status equal to the current one is ignored.
     */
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
                    if (status == mHeartBeatStatus) {
                        return
                    }
                    // Status "1" marks the heartbeat normal and clears the kick-off flag.
                    if (status=="1") {//心跳正常
                        mHeartBeatStatus = status
                        isKickOff = false
                        return
                    }
                    // With status "2" the heartbeat chain stops. Coming from "0", playback pauses
                    // and a dialog offers to continue here or leave, and the status becomes "2" so
                    // repeated reports are ignored. Coming from any other status, the player is
                    // closed, a tip screen is shown and the status goes back to "0".
                    if (status == "2"){//心跳异常
                        mHandler.removeMessages(WHAT_HEART_BEAT)
                        if (mHeartBeatStatus == "0") {
                            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.pause()
                            mStudyChooseDialog = IDialog.getInstance().showChooseDialog(mThis,null,"本设备继续播放会导致其他设备播放中断，是否继续",false,"退出","继续"){
                                // Continuing needs network: it resumes, reports status, restarts
                                // the heartbeat in 30 s and marks the state normal. Without network
                                // the dialog stays open.
                                if (IDialog.YES==it) {
                                    if (NetworkUtil.isNetworkAvailable()) {
                                        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.playOrPause()
                                        GlobalScopeNetManager.updateStudyStatus(null)
                                        mHandler.removeMessages(WHAT_HEART_BEAT)
                                        mHandler.sendEmptyMessageDelayed(WHAT_HEART_BEAT, 30 * 1000L)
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
                            mStudyChooseDialog?.setCanceledOnTouchOutside(false)
                            mStudyChooseDialog?.setCancelable(false)
                            mHeartBeatStatus = status
                            return
                        }
                        isKickOff = true
                        pauseVideo()
                        TipDialogActivity.start(mThis,2)
                        mHandler.removeMessages(WHAT_HEART_BEAT)
                        mHeartBeatStatus = "0"
                    }
                }
            }
            "video_exercise_submit"->{//视频练习提交
                // One second after an exercise is submitted, the exercise list is reloaded if the
                // answer's videoID equals the active lesson's prodContentID. That reload restarts
                // the position poll through the observer.
                val answer = event.value as? ReqVideoPointAnswer
                val videoID = answer?.videoID
                HlsApp.instance.mHandler?.postDelayed({
                    if (videoID != null && videoID.isNotEmpty()) {
                        if (activeVideo?.prodContentID == videoID) {
                            studyViewModel.getVideoExercises(activeVideo!!.prodContentID)
                        }
                    }
                },1000L)
            }
            "event_study_flow_save" -> {
                // After a kick-off, saved flow records are thrown away. Otherwise a record with a
                // videoID for this product is kept, but its flowID is used only when reqBean is on
                // the same video.
                val flowBean = event.value as? ReqStudyFlowBean
                if (isKickOff) {//清除学习流水信息
                    firstFlowBean = null
                    reqBean.flowID = null
                    LogUtil.writeDebug("被挤下线清除流程ID:")
                    return
                }
                if (flowBean != null) {
                    val videoID = flowBean.videoID
                    if (videoID != null && videoID.length > 0) {
                        if (flowBean.prodID == mProdInfo.prodID) {
                            firstFlowBean = flowBean
                            LogUtil.writeDebug("拿到流程ID:${firstFlowBean?.flowID},videoID:${flowBean.videoID}")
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

    /**
     * Pad layout only. Landscape moves the catalog into the right column and sizes the left video
     * area to the screen width at 16:9, or fills the screen in full screen. Portrait puts the
     * catalog back under the video. In full screen the title, status and navigation bars are
     * hidden, and otherwise restored.
     */
    private fun reLayout() {
        if (AppUtil.isFitPadUI()) {
            val manager = supportFragmentManager
            if (PolyvScreenUtils.isLandscape(mThis)) {
                findViewById<View>(R.id.view_left_cover).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_catalog_container).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_catalog_tabs).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_right).visibility = View.VISIBLE

                gotoTop()

                // A fragment can only be added to one container, so it is removed and the removal
                // executed before it is added on the other side.
                if (catalogLayout == 1) {
                    manager.beginTransaction().remove(catalogFragment)
                        .commitNowAllowingStateLoss()
                    manager.executePendingTransactions()
                }

                if (catalogLayout != 2) {
                    catalogLayout = 2
                    manager.beginTransaction()
                        .add(R.id.fl_catalog_container_right, catalogFragment)
                        .commitNowAllowingStateLoss()
                }
                val layoutParams = findViewById<FrameLayout>(R.id.fl_left).layoutParams
                if (isVideoFullScreen) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<LinearLayout>(R.id.video_layout_container).layoutParams.height =
                        ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<RelativeLayout>(R.id.video_layout).layoutParams.height =
                        ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    layoutParams.width = HlsApp.getInstance().screenWidth
                    findViewById<LinearLayout>(R.id.video_layout_container).layoutParams.height =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    // Height is width times 9 / 16, so a 1200 px width gives 675 px.
                    findViewById<RelativeLayout>(R.id.video_layout).layoutParams.height =
                        layoutParams.width * 9 / 16
                }
                findViewById<FrameLayout>(R.id.fl_left).requestLayout()
                findViewById<RelativeLayout>(R.id.video_layout).requestLayout()
            } else {
                setScrollFlag()
                findViewById<View>(R.id.view_left_cover).visibility = View.GONE
                if (catalogLayout == 2) {
                    manager.beginTransaction().remove(catalogFragment)
                        .commitNowAllowingStateLoss()
                    manager.executePendingTransactions()
                }
                findViewById<FrameLayout>(R.id.fl_catalog_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_catalog_tabs).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_right).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_left).layoutParams.width =
                    ViewGroup.LayoutParams.MATCH_PARENT
                findViewById<LinearLayout>(R.id.video_layout_container).layoutParams.height =
                    ViewGroup.LayoutParams.WRAP_CONTENT
                findViewById<RelativeLayout>(R.id.video_layout).layoutParams.height =
                    HlsApp.getInstance().screenWidth * 9 / 16
                findViewById<FrameLayout>(R.id.fl_left).requestLayout()
                findViewById<RelativeLayout>(R.id.video_layout).requestLayout()
                if (catalogLayout != 1) {
                    catalogLayout = 1
                    manager.beginTransaction()
                        .add(com.zenratia.A6072114656807.R.id.fl_catalog_container, catalogFragment)
                        .commitNowAllowingStateLoss()
                }
            }
            if (isVideoFullScreen) {
                findViewById<TitleBar>(R.id.titlebar).visibility = View.GONE
                PolyvScreenUtils.hideStatusBar(mThis)
                PolyvScreenUtils.hideNavigationBar(mThis)
            } else {
                findViewById<TitleBar>(R.id.titlebar).visibility = View.VISIBLE
                PolyvScreenUtils.setDecorVisible(mThis)
            }
        }
    }

    /**
     * No tabs hides the tab strips and the filter buttons. One tab shows plain text followed by
     * its label in the main color at 12 dp: for example, "Video" plus "12" colors only the "12".
     * Several tabs fill both strips. labels must be non-null, and hold an entry for the first tab,
     * whenever tabs is not empty.
     */
    fun setTabs(tabs: ArrayList<String>?, labels: ArrayList<String?>?) {
        if (tabs.isNullOrEmpty()) {
            findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog).visibility =
                View.GONE
            findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog_h).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.ll_catalog_position).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_catalog_position_h).visibility = View.GONE
            findViewById<View>(R.id.view_divider_position).visibility = View.GONE
        } else {
            if (tabs.size == 1) {
                findViewById<TextView>(R.id.tv_catalog_type_name).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_catalog_type_name_h).visibility =
                    View.VISIBLE
                findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog).visibility =
                    View.GONE
                findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog_h).visibility =
                    View.GONE
                val size = resources.getDimensionPixelSize(R.dimen.d_12dp)
                val ssb = SpannableString(tabs[0] + labels!![0])
                val start = tabs[0].length
                val end = ssb.length
                val colorSpan = ForegroundColorSpan(HlsApp.getMainColor())
                ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val sizeSpan = AbsoluteSizeSpan(size)
                ssb.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_catalog_type_name).text = ssb
                findViewById<TextView>(R.id.tv_catalog_type_name_h).text = ssb
            } else {
                findViewById<TextView>(R.id.tv_catalog_type_name).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_catalog_type_name_h).visibility =
                    View.GONE
                findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog).visibility =
                    View.VISIBLE
                findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog_h).visibility =
                    View.VISIBLE
                setTabsView(
                    findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog),
                    tabs,
                    labels!!
                )
                setTabsView(
                    findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog_h),
                    tabs,
                    labels
                )
            }
        }
    }

    /**
     * A tab change switches the catalog, hides the group filter and offers the guide again. After
     * 100 ms checkTabs makes both strips show the same position. Returning true accepts the
     * change.
     */
    private fun setTabsView(
        psts: PagerSlidingCenterTabEndLabelStrip,
        tabs: ArrayList<String>,
        labels: ArrayList<String?>
    ) {
        psts.setOnTabChangedListener { position ->
            catalogFragment.updateTab(position)
            catalogFragment.hideCatalogGroupFilter()
            showNewGuide()
            HlsApp.getInstance().mHandler?.postDelayed({
                checkTabs(position)
            }, 100)
            true
        }
        psts.setTabs(tabs)
        psts.setLabels(labels)
    }

    /**
     * Updates a strip only when its position differs, so syncing the strip that was just tapped
     * does nothing.
     */
    private fun updateTabsState(psts: PagerSlidingCenterTabEndLabelStrip, position: Int) {
        if (psts.currentPosition != position) {
            psts.currentPosition = position
            psts.updateState()
        }
    }

    /**
     * Portrait and landscape each have their own strip, and both are moved to the same position.
     */
    fun checkTabs(position: Int) {
        findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog).let {
            updateTabsState(it, position)
        }

        findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog_h).let {
            updateTabsState(it, position)
        }
    }

    /**
     * With AI chat enabled, the entry is hidden in full screen and shown otherwise.
     */
    fun updateAiChatView() {
        if (getChatAI()) {
            //判断是否是沉浸式模式
            if (isVideoFullScreen) {
                findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).visibility = View.GONE
            } else {
                findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).visibility = View.VISIBLE
            }
        }
    }

    /**
     * On pads the whole layout is rebuilt. On phones landscape counts as full screen and hides the
     * title. Open settings dialogs are dismissed so they can be reopened in the layout for the new
     * orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isFinishing) {
            return
        }
        if (AppUtil.isFitPadUI()) {
            reLayout()
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                findViewById<TitleBar>(R.id.titlebar).visibility = View.GONE
                isVideoFullScreen = true
            } else {
                findViewById<TitleBar>(R.id.titlebar).visibility = View.VISIBLE
                isVideoFullScreen = false
            }
        }
        portVideoSettingDialog?.dismiss()
        landVideoSettingDialog?.dismiss()

        updateAiChatView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_study_catalog
    }
}

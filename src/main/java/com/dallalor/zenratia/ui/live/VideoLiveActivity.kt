/*
 * Plays one live channel in a LivePlayer drawn on a GLSurfaceView and runs a socket chat room
 * beside it. initData reads the catalog passed in the intent, builds the handler, adapter and
 * player, and requests live info. Once that info arrives, the observer set up in bindEvent opens
 * the chat socket and starts playback. The single mHandler carries every timed step: replay
 * retries, room rejoin, the buffer timeout, the chat-host refresh and the face-panel layout.
 * Lifecycle callbacks share playState, playSuccess, catalog.livingStatus and isEnterPicInPic to
 * decide whether to stop, resume, enter picture-in-picture or finish.
 */
package com.dallalor.zenratia.ui.live

import android.Manifest
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Rational
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.RecyclerMarginClickHelper
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.bean.ChatMsgBean
import com.dallalor.zenratia.bean.LiveInfoBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.ReqVideoRecordFlowBean
import com.dallalor.zenratia.chatroom.IMClient
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.SensitiveWordUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.widget.VideoGestureRelativeLayout
import com.dallalor.zenratia.widget.faceview.FaceContainer
import com.dallalor.zenratia.widget.faceview.FaceHelper
import com.dallalor.zenratia.widget.faceview.FaceInfo
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType

import io.socket.client.Ack
import io.socket.client.Socket

import java.io.File

import kotlinx.android.synthetic.main.activity_video_live.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Serves as the click listener for every button routed through onClick, and as the TextWatcher
 * that enables the send button.
 */
class VideoLiveActivity : AppBaseActivity(), View.OnClickListener, TextWatcher {
    /**
     * ViewModelProvider(this) scopes each view model to this activity, and the lazy delegate
     * creates it on first use from initData or bindEvent.
     */
    private val productViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }
    private val publicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }
    private val productsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    /**
     * Time of the last text send that passed the throttle, compared against deltaTime (2500 ms) in
     * onClick.
     */
    var lastTime = 0L
    /**
     * Cap on the chat list. A message is appended after dropping the oldest only when size exceeds
     * 1000, so at size 1001 one is removed and one added, and the list peaks at 1001 entries.
     */
    val MAX_MSG_LEN = 1000
    /**
     * Milliseconds the title bar and full-screen button stay visible after showController before
     * WHAT_HIDE_CONTROLLER hides them.
     */
    val HIDE_CONTROLLER_TIME: Long = 5000
    /**
     * The WHAT_ and MSG_ values are message codes handled in mHandler's handleMessage. Each must
     * stay distinct so removeMessages cancels only its own kind.
     */
    val WHAT_REPLAY = 1                 //重播
    val WHAT_HIDE_CONTROLLER = 2        //隐藏控制界面
    val WHAT_REJOIN_ROOM = 3            //重新加入聊天房间
    val WHAT_BUFFER_TIMEOUT = 4            //缓冲卡顿
    val WHAT_CHAT_TIMER = 10            //检查定时器
    /**
     * 1 * 60 * 20 * 1000 = 1,200,000 ms, or 20 minutes past endTime. Joining chat, sending and the
     * net-change check all compare against it.
     */
    val CHAT_AFTER_TIME = 1 * 60 * 20L * 1000        // 直播间结束20分钟后仍然可以聊天
    var chatHost = "http://chat.example"
    /**
     * Full screen height in pixels, compared with the visible frame bottom to measure the soft
     * keyboard.
     */
    val screenHeight = HlsApp.instance.screenHeight
    var statusBarH = 0

    /**
     * Input panel states. curViewState starts at 0, which matches none of them, so the first
     * processViewState call always takes effect.
     */
    val VIEW_STATE_NORMAL = 1
    val VIEW_STATE_TEXT_INPUT = 2
    val VIEW_STATE_FACE_INPUT = 3
    var curViewState = 0
    /**
     * curKeyBoardHeight is the height measured on the last layout pass and is 0 while the keyboard
     * is hidden. keyBoardH keeps the last non-zero height, never below FaceContainer's minimum,
     * and is persisted in onDestroy for sizing the face panel.
     */
    var curKeyBoardHeight = 0
    var keyBoardH = 0
    val MSG_SHOWFACE = 101
    val MSG_LAYOUT_FACE = 102

    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Replaced by initPlayers each time a stalled player is rebuilt.
     */
    var player: LivePlayer? = null
    lateinit var catalog: CatalogBean
    var liveInfo: LiveInfoBean? = null
    lateinit var im: IMClient
    var mSocket: Socket? = null
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Scheduled start and end of the live session in epoch milliseconds, parsed from the catalog
     * in initData.
     */
    var beginTime = 0L
    var endTime = 0L
    /**
     * Last state reported by the player listener, or 10 after an error. tryPlay, tryReplay,
     * enterPicInPic and onBackPressed branch on it.
     */
    var playState = 0               //播放状态
    /**
     * Time of the first back press when leaving during a live stream, compared against a 2000 ms
     * window.
     */
    private var mLastClickBackTime = 0L     //点击返回键的时间
    lateinit var mHandler: Handler
    var liveTimer: CountDownTimer? = null        //直播倒计时定时器
    var playerGLSurfaceView: GLSurfaceView? = null
    /**
     * True only while enterPicInPic has succeeded and onResume has not yet cleared it. onPause
     * skips stopping playback and onStop finishes the activity based on it.
     */
    var isEnterPicInPic = false     //是否进入画中画
    /**
     * Count of consecutive failed picture-in-picture attempts. The settings page is opened only
     * when the count is still 0.
     */
    var forbidPIPCount = 0      //禁止画中画次数

    /**
     * Path of the compressed image chosen in onActivityResult, read later by uploadPic.
     */
    var imagePath: String? = null
    lateinit var msgList: ArrayList<ChatMsgBean>
    lateinit var mAdapter: ChatMsgAdapter
    var sendMsg: ChatMsgBean? = null
    /**
     * Viewing-session record. startTime is set in initData, and recordVideoFlow fills the end and
     * period in onDestroy.
     */
    private lateinit var reqBean: ReqVideoRecordFlowBean
    var sensitiveWordList: ArrayList<String>? = null    //敏感词汇列表
    /**
     * Becomes true once SensitiveWordUtil has been initialised from the cache or the network.
     * Until then text is sent unfiltered.
     */
    var sensitiveWordSuccess = false
    lateinit var mAudioManager: AudioManager
    /**
     * Set true only when the player reports state 3 and never reset here, so it means the stream
     * has played at least once.
     */
    var playSuccess = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_live
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
    }

    /**
     * Before deciding, marks the catalog ended if now is past endTime. For example, with endTime
     * 10:00 and now 10:05 the status becomes ended and updateLiveView shows the ended text.
     * Otherwise it plays only when the network is up and the activity is resumed or in
     * picture-in-picture, and retries in 5 s if not.
     */
    private fun tryReplay() {
        var curTime = System.currentTimeMillis()
        if (endTime<curTime){
            catalog.livingStatus = "已结束"
        }
        if (catalog.livingStatus != "已结束") {
            if (NetworkUtil.isNetworkAvailable() && (isEnterPicInPic || life_cycle == CoreConstants.LIFE_CYCLE_RESUME)) {
                //网络能连接
                if (playState == 2) {
                    stopPlay()
                    player?.clearSurfaceView()
                    player?.release()
                    initPlayers()
                }
                startPlay()
            } else delayRePlay()
        } else updateLiveView()
    }

    override fun initData() {
        super.initData()
        // The catalog extra under "arg" is required (start always supplies it). Without it the !!
        // throws before anything else is set up.
        catalog = intent.getParcelableExtra("arg")!!            //拿到章节信息
        // Both times must be in the yyyy-MM-dd HH:mm:ss format. All live, chat and countdown
        // decisions compare against these values.
        beginTime = TimeUtil.date2TimeStamp(catalog.beginTime, "yyyy-MM-dd HH:mm:ss")
        endTime = TimeUtil.date2TimeStamp(catalog.endTime, "yyyy-MM-dd HH:mm:ss")
        UIUtil.setStatusBarColor(mThis, Color.BLACK)
        if (ThemeHelper.isNightMode()) {
            window.navigationBarColor = resources.getColor(R.color.background)
        } else window.navigationBarColor = Color.WHITE
        // Keeps the screen on for the whole time this window is shown, because a live stream gives
        // no touch input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        linearLayoutManager = recycler_view.layoutManager as LinearLayoutManager
        msgList = ArrayList()
        // Captures the moment viewing began, so recordVideoFlow can compute the watched period
        // when the activity is destroyed.
        reqBean = ReqVideoRecordFlowBean()
        reqBean.videoID = catalog.videoID
        reqBean.orderID = catalog.orderID
        reqBean.prodID = catalog.prodID
        reqBean.startTime = TimeUtil.getyMdHmsFormatStr(System.currentTimeMillis())
        // Created on the main thread without a Looper argument, so it uses the main looper. All
        // delayed retries and UI work it triggers therefore run on the UI thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    WHAT_REPLAY -> tryReplay()
                    WHAT_HIDE_CONTROLLER -> hideController()
                    WHAT_REJOIN_ROOM -> joinChatRoom()
                    // Fires 8 s after state 2 if no state 3 arrived. If the stream never played,
                    // it shows the cover, refreshes the ended flag, and either retries (still
                    // live) or shows the wait/ended view. If it has played before, it simply
                    // retries.
                    WHAT_BUFFER_TIMEOUT -> {
                        if(!playSuccess){
                            iv_cover.visibility = View.VISIBLE
                            var curTime = System.currentTimeMillis()
                            if (endTime<curTime){
                                catalog.livingStatus = "已结束"
                            }
                            if (catalog.livingStatus=="直播中"){
                                tryReplay()
                            }else {
                                updateLiveView()
                                ll_loading.visibility = View.GONE
                            }
                        }else tryReplay()
                    }
                    WHAT_CHAT_TIMER -> refreshChatHost()
                    // Sizes the face panel to the last keyboard height. When the height changed
                    // (say 600 to 800), it also schedules MSG_LAYOUT_FACE 200 ms later to apply
                    // the size again after the layout settles.
                    MSG_SHOWFACE -> {
                        val params = face_container.layoutParams as LinearLayout.LayoutParams
                        LogUtil.writeDebug("keyBoardH:" + keyBoardH + ",params.height:" + params.height)
                        if (params.height != keyBoardH) {      //弹出高度离发生改变才重新布局
                            params.height = keyBoardH
                            face_container.layoutParams = params
                            mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_FACE, 200)
                        }
                        face_container.visibility = View.VISIBLE
                    }
                    // By the time this runs, the user may have left face input. In that case the
                    // panel is hidden rather than shown.
                    MSG_LAYOUT_FACE -> {
                        if (curViewState != VIEW_STATE_FACE_INPUT)
                            face_container.visibility = View.GONE
                        else {
                            val params = face_container.layoutParams as LinearLayout.LayoutParams
                            params.height = keyBoardH
                            face_container.layoutParams = params
                            face_container.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        // Shows a loading page over the container until the live-info request succeeds or fails.
        loadPageHolder = LoadPageHolder(fl_container as ViewGroup, arrayOf())
        loadPageHolder.setBackgroundClickEnable(false)
        tv_act_title.text = catalog.videoName
        ImgLoader.display(mThis, catalog.logo, iv_cover)
        im = IMClient()
        mAdapter = ChatMsgAdapter()
        mAdapter.data = msgList
        recycler_view.adapter = mAdapter
        // The player is created before live info arrives, but playback starts only from the
        // liveInfo observer, because startPlay needs rtmpUrl.
        refreshData()
        initPlayers()
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // getVolume returns a 0–100 percentage of the music stream, so below 20 warns that sound
        // may be inaudible.
        if (getVolume() < 20) ToastUtil.showToastShort("音量较小，可能听不见哦...")
        // Restores the last measured keyboard height so the face panel opens at a matching size
        // before the keyboard has been seen this session.
        keyBoardH = SharePreferencesUtil.getInteger("keyBoardH", 0)
        if (keyBoardH < FaceContainer.getMinHeight())
            keyBoardH = FaceContainer.getMinHeight()
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // The result arrives through liveInfoLiveData or errorLiveData, both observed in
        // bindEvent.
        productViewModel.getLiveByEeo(catalog.channelID)
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_send.setOnClickListener(this)
        iv_full_screen.setOnClickListener(this)
        iv_screen_shot.setOnClickListener(this)
        iv_act_back.setOnClickListener(this)
        tv_new_msg.setOnClickListener(this)
        iv_image_select.setOnClickListener(this)
        // The close button is shown only on API 26+, the same level at which enterPicInPic can
        // work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            iv_close_exit.visibility = View.VISIBLE
            iv_close_exit.setOnClickListener(this)
        }
        video_gesture_layout.setVideoGestureListener(object : VideoGestureRelativeLayout.VideoGestureListener {
            override fun onBrightnessGesture(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ) {
                // Each brightness callback moves the level 5 points in the direction of distanceY
                // and clamps it to 0–100. For example, 98 + 5 becomes 100.
                var brightness = ApplicationUtil.getBrightness(mThis)
                if (distanceY > 0) brightness += 5
                else brightness -= 5
                if (brightness > 100) brightness = 100
                else if (brightness < 0) brightness = 0
                ApplicationUtil.setBrightness(mThis, brightness)
                light_view.setViewLightValue(brightness, false)
            }

            override fun onDoubleTapGesture(e: MotionEvent?) {}

            override fun onVolumeGesture(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float) {
                // Volume moves in steps of 10 percentage points and is clamped to 0–100. setVolume
                // then converts the percentage to a stream index.
                var volume = getVolume()
                if (distanceY > 0) volume += 10
                else volume -= 10
                if (volume > 100) volume = 100
                else if (volume < 0) volume = 0
                volume_view.setViewVolumeValue(volume, false)
                setVolume(volume)
            }

            override fun onFF_REWGesture(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ) {
            }

            // The full-screen button's visibility doubles as the indicator of whether the
            // controller is currently shown.
            override fun onSingleTapGesture(e: MotionEvent?) {
                if (iv_full_screen.visibility == View.VISIBLE) hideController()
                else showController()
            }

            override fun onEndFF_REW(e: MotionEvent?) {}

            override fun onUp(e: MotionEvent?) {
                light_view.hide()
                volume_view.hide()
            }

            override fun onDown(e: MotionEvent?) {}
        })
        // Tapping empty space or scrolling the chat closes the keyboard and collapses the face
        // panel.
        RecyclerMarginClickHelper.setOnMarginClickListener(recycler_view) { resetViewState() }
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                resetViewState()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Hides the new-message tip once the last item is visible. With 10 messages, that
                // means position 9, the only position above 10 - 2.
                if (msgList.size > 3 && linearLayoutManager.findLastVisibleItemPosition() > msgList.size - 2)           //接近底部
                    tv_new_msg.visibility = View.GONE
            }
        })
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            clickChat(msgList[position])
        }
        mAdapter.addChildClickViewIds(R.id.iv_pic)
        mAdapter.setOnItemChildLongClickListener { adapter, view, position ->
            longClickChat(msgList[position])
        }
        mAdapter.addChildLongClickViewIds(R.id.chat_bubble)
        et_input.addTextChangedListener(this)
        productViewModel.errorLiveData.observe(this) { showEmptyOrError(loadPageHolder) }
        // A null result ends the activity with a toast. Otherwise chat opens when the session is
        // not ended or is within 20 minutes after endTime. Before endTime, curTime - endTime is
        // negative, so that check also passes.
        productViewModel.liveInfoLiveData.observe(this) {
            liveInfo = it
            if (liveInfo != null) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                var curTime = System.currentTimeMillis()
                if (catalog.livingStatus != "已结束" || curTime - endTime < CHAT_AFTER_TIME) {
                    val liveChatHost = liveInfo!!.liveChatHost
                    // An empty or missing host from the server leaves the current chatHost in
                    // place.
                    if (liveChatHost != null && liveChatHost.isNotEmpty()) chatHost = liveInfo!!.liveChatHost
                    initChatRoom()
                    // Starts the 10-second refresh loop that refreshChatHost keeps re-arming.
                    mHandler.sendEmptyMessageDelayed(WHAT_CHAT_TIMER, 10000)
                }
                // Cached words are used when present, and otherwise they are fetched. A parse
                // failure is only logged, leaving sensitiveWordSuccess false, so messages go out
                // unfiltered.
                try {
                    var wordData = SPNetDataUtil.getString("sensitiveWord")
                    if (wordData.isNullOrEmpty()) {
                        publicViewModel.getSensitiveWord()
                    } else {
                        sensitiveWordList = JsonParse.jsonString2List(wordData, String::class.java)
                        LogUtil.writeDebug("本地敏感词数量：" + sensitiveWordList?.size)
                        SensitiveWordUtil.init(sensitiveWordList)
                        sensitiveWordSuccess = true
                    }
                } catch (e: Exception) {
                    LogUtil.writeDebug("敏感词报错了：" + e)
                }
                // Called whatever livingStatus is. The buffer-timeout and error paths then decide
                // between retrying and showing the wait or ended view.
                startPlay()
            } else {
                ToastUtil.showToastShort("连接失败...")
                finish()
            }
        }
        // A new host is adopted, but the socket is rebuilt only when it is not currently
        // connected.
        productViewModel.chatHostLiveData.observe(this) { host ->
            if (host != chatHost) chatHost = host
            if (mSocket?.connected() == true) return@observe
            initChatRoom()
        }
        productsViewModel.errorLiveData.observe(this) { dismissProgressDialog() }
        // A signature arriving here triggers the pending upload. onActivityResult requests one
        // only when none is cached yet.
        productsViewModel.aliossSignLiveData.observe(this) { uploadPic() }             //上传图片
        // Words from the network are stored as JSON, so the next visit initialises from cache
        // without a request.
        publicViewModel.sensitiveWordLiveData.observe(this) {
            sensitiveWordList = it
            LogUtil.writeDebug("敏感词个数:" + sensitiveWordList!!.size)
            SensitiveWordUtil.init(it)
            val json = JsonParse.toJson(it)
            SPNetDataUtil.saveString("sensitiveWord", json)
            sensitiveWordSuccess = true
        }
        // The room is joined again on each connected event, so a reconnect also re-enters the
        // room.
        im.setConnectionStatusListener { connectionStatus ->
            when (connectionStatus) {
                "kicked" -> uiThreadToast("账号在其他设备观看")
                "connected" -> joinChatRoom()
            }
        }
        // Changes to the list are posted to mHandler, so msgList and the adapter are touched only
        // on the UI thread.
        im.setOnReceiveMessageListener { message ->
            var roomId = message.target.id
            var condition = false
            // && binds tighter than ||, so chat-room text messages are always accepted and image
            // messages only when content is a network URL. SYSTEM messages are dropped. COMMAND
            // messages act on black/block aimed at the current user and then count as displayable.
            condition = when (message.conversationType) {
                "CHATROOM" -> "IM:TxtMsg" == message.message.type || "IM:ImgMsg" == message.message.type && URLUtil.isNetworkUrl(message.message.content)
                "SYSTEM" -> {
                    if ("LivingStatus" == message.message.type) {
                    }
                    false
                }
                "COMMAND" -> {
                    if (message.message.type == "black") {
                        // Requires a logged-in user, since the !! throws when no user info is
                        // stored.
                        if (message.blackUser.id == NetDataManager.getUserInfoBean()!!.ID) {
                            uiThreadToast("您已被踢出直播间!")
                            finish()
                        }
                    } else if (message.message.type == "block") {
                        if (message.blockUser.id == NetDataManager.getUserInfoBean()!!.ID) {
                            uiThreadToast("您已被管理员禁言，暂时无法发言")
                        }
                    }
                    true
                }
                else -> false
            }
            // Only messages addressed to this activity's channel are displayed.
            if (roomId == catalog.channelID && condition) {
                var extra = message.message.extra
                try {
                    // A role in the message extras is parsed to Int. A missing or non-numeric
                    // value leaves role unchanged.
                    if (extra != null && extra is Map<*, *>) message.role = extra["role"].toString().toInt()
                } catch (e: Exception) {
                }
                // Duplicates among the last 10 messages are dropped. After adding, the list
                // auto-scrolls only if the previous last item was visible: with 20 messages and
                // last visible position 18 it scrolls to 19, and otherwise the new-message tip
                // appears.
                mHandler.postDelayed({
                    if (findMessage(message.messageId) == null) {
                        if (msgList.size > MAX_MSG_LEN) msgList.removeAt(0)           //最大1000条
                        msgList.add(message)
                        mAdapter.notifyDataSetChanged()
                        if (msgList.size > 3) {
                            if (linearLayoutManager.findLastVisibleItemPosition() == msgList.size - 2) recycler_view.scrollToPosition(msgList.size - 1) else tv_new_msg.visibility = View.VISIBLE
                        }
                    }
                }, 10)
            }
        }
        bindEventFace()
    }

    fun bindEventFace() {
        iv_face_text.setOnClickListener(this)
        // Returning false lets the EditText still handle the touch for focus and cursor placement
        // after switching to text input.
        et_input.setOnTouchListener { _, _ ->
            processViewState(VIEW_STATE_TEXT_INPUT)
            false
        }
        face_container.setOnFaceClickListener(object : FaceContainer.OnFaceClickListener {
            override fun onCheck(info: FaceInfo?) {
                et_input.inputFaceText(info!!.faceText)
            }

            override fun onDelete() {
                et_input.backSpace()
            }
        })
        setViewTreeObserver()
    }

    private fun resetViewState() {
        if (curKeyBoardHeight > 0) KeyBoardUtil.hideKeyBoard(mThis)
        if (curViewState == VIEW_STATE_FACE_INPUT) processViewState(VIEW_STATE_NORMAL)
    }

    /**
     * Measures the keyboard as screenHeight minus the visible frame bottom. With screenHeight
     * 2400, bottom 1500 and top 80, keyH is 900. A bottom of 2320 gives 80, which is not above top
     * and counts as no keyboard.
     */
    private fun setViewTreeObserver() {
        fl_container.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            fl_container.getWindowVisibleDisplayFrame(rect)
            statusBarH = rect.top
            var keyH = screenHeight - rect.bottom
            if (keyH <= rect.top) keyH = 0
            LogUtil.writeDebug("keyH:" + keyH + ",curKeyBoardHeight:" + curKeyBoardHeight + ",fl_container:" + fl_container.height + ",rl_msg_list.getHeight:" + rl_msg_list.height + ",rect:" + rect)
            // Layout passes with an unchanged height return early, so state is updated only when
            // the keyboard opens, closes or resizes.
            if (keyH == curKeyBoardHeight) return@addOnGlobalLayoutListener
            curKeyBoardHeight = keyH
            if (keyH > 0) keyBoardH = keyH
            if (keyBoardH < FaceContainer.getMinHeight())
                keyBoardH = FaceContainer.getMinHeight()
            // When the keyboard closes during text input, the state is reset directly, without
            // processViewState, which would try to hide the keyboard again.
            if (keyH == 0 && curViewState == VIEW_STATE_TEXT_INPUT) curViewState = VIEW_STATE_NORMAL
        }
    }

    // 只在最近的10条消息中查找
    private fun findMessage(msgId: String?): ChatMsgBean? {
        // Scans backwards from the last index to size - 10. With 25 messages that covers indices
        // 24 down to 15. A null or empty id returns null.
        if (msgId != null && msgId.isNotEmpty() && msgList.isNotEmpty()) {
            var lastIndex = msgList.size - 1
            var firstIndex = msgList.size - 10
            if (firstIndex < 0) firstIndex = 0
            if (firstIndex <= lastIndex) {
                while (true) {
                    if (msgList[lastIndex].messageId == msgId) return msgList[lastIndex]
                    if (lastIndex == firstIndex) return null
                    lastIndex--
                }
            }
        }
        return null
    }

    private fun initChatRoom() {
        try {
            // If getSocket throws, the trace is printed and mSocket keeps its previous value.
            mSocket = im.getSocket(chatHost)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lets callbacks running off the UI thread show a toast through mHandler.
     */
    fun uiThreadToast(text: String) {
        mHandler.post { ToastUtil.showToastShort(text) }
    }

    /**
     * Each call builds a new player and surface and empties the container first, so only one
     * surface is ever attached.
     */
    fun initPlayers() {
        player = LivePlayer(applicationContext)
        playerGLSurfaceView = GLSurfaceView(mThis)
        fl_surface_view.removeAllViews()
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        fl_surface_view.addView(playerGLSurfaceView, params)
        player?.setSurfaceView(playerGLSurfaceView)
        player?.setVideoScalingMode(2)
        // State 1 shows the cover. State 2 shows loading and arms the 8-second buffer timeout.
        // State 3 records success, cancels that timeout, shows the controller and turns a
        // not-started status into live. State 4 only hides loading.
        player?.setOnPlayerStateChangedListener { state: Int ->
            playState = state
            when (state) {
                1 -> iv_cover.visibility = View.VISIBLE
                2 -> {
                    iv_cover.visibility = View.GONE
                    ll_loading.visibility = View.VISIBLE
                    mHandler.sendEmptyMessageDelayed(WHAT_BUFFER_TIMEOUT, 8000)
                }
                3 -> {
                    playSuccess = true
                    mHandler.removeMessages(WHAT_BUFFER_TIMEOUT)
                    ll_loading.visibility = View.GONE
                    showController()
                    iv_cover.visibility = View.GONE
                    if (catalog.livingStatus == "未开始") {
                        catalog.livingStatus = "直播中"
                        ll_live_wait.visibility = View.GONE
                    }
                }
                4 -> ll_loading.visibility = View.GONE
            }
        }
        // Any error marks playState 10 and schedules a retry in 5 s. Since 10 is not 2, later
        // tryPlay calls start directly without a rebuild.
        player?.setOnErrorListener {
            ll_loading.visibility = View.GONE
            iv_cover.visibility = View.VISIBLE
            playState = 10
            delayRePlay()
        }
    }

    fun getLivingStatus() {
        im.getLivingStatus { args ->
            if (args != null && args.isNotEmpty()) {
                val act = args[0] as String
                val jsonObject = JSONObject(act)
                val code = jsonObject.optInt("code")
            }
        }
    }

    private fun clickChat(item: ChatMsgBean) {
        // Image messages carry their URL in content, which the pager opens full screen.
        if (item.message?.type == "IM:ImgMsg") ImagePagerActivity.showActivity(mThis, item.message.content)
    }

    /**
     * Returns true to consume the long click only for text messages, which offer a one-item copy
     * dialog.
     */
    private fun longClickChat(item: ChatMsgBean): Boolean {
        if (item.message?.type == "IM:TxtMsg") {
            val list = ArrayList<String>()
            list.add("复制")
            IDialog.getInstance().showItemDialog(mThis, null, list, null) { position ->
                if (position == 0) {
                    val cmb = mThis.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("聊天室", item.message.content))
                    ToastUtil.showToastShort("复制成功")
                }
            }
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Sending requires the network, a time within 20 minutes after endTime, a connected
            // socket and the throttle. If the socket is down, the tap also starts a connect
            // attempt.
            R.id.tv_send -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val curT = System.currentTimeMillis()
                    if (curT-endTime > CHAT_AFTER_TIME) {
                        ToastUtil.showToastShort("直播结束20分后不能发言!")
                        return
                    }
                    if (mSocket?.connected() == true) {
                        // Sends at least 2500 ms apart. For example, a tap 2000 ms after the last
                        // accepted send is rejected and lastTime stays unchanged.
                        if (curT - lastTime > deltaTime) {
                            lastTime = curT
                            var content = FaceHelper.getTransferText(et_input.text.toString())
                            sendMessage("IM:TxtMsg", content)
                        } else ToastUtil.showToastShort("操作太频繁")
                    } else {
                        ToastUtil.showToastShort("未连接上聊天室，请稍后...")
                        mSocket?.connect()
                    }
                } else ToastUtil.showNetUnAvailableToast()
            }
            R.id.iv_act_back -> onBackPressed()
            R.id.iv_full_screen -> {
                KeyBoardUtil.hideKeyBoard(mThis)
                changeScreenOrientation()
            }
            R.id.tv_new_msg -> {
                tv_new_msg.visibility = View.GONE
                recycler_view.scrollToPosition(msgList.size - 1)
            }
            R.id.iv_close_exit -> {
                // In landscape the close button first returns to portrait, and otherwise it leaves
                // the activity.
                if (PolyvScreenUtils.isLandscape(mThis)) changeScreenOrientation()
                else finish()
            }
            R.id.iv_image_select -> permissionSelectPic()        //选择图片
            R.id.iv_face_text -> {
                LogUtil.writeDebug("curViewState--$curViewState")
                if (curViewState == VIEW_STATE_FACE_INPUT) processViewState(VIEW_STATE_TEXT_INPUT) else processViewState(VIEW_STATE_FACE_INPUT)
            }
        }
    }

    /**
     * Text is masked with *** once the word list is loaded, while image URLs are sent as they are.
     * On ack 200 the message gets role 1 and is appended and scrolled to, and text input is
     * cleared. Ack 403 shows a mute notice, and other codes are ignored.
     */
    private fun sendMessage(type: String, content: String) {
        var content = content
        if (type == "IM:TxtMsg") {
            if (sensitiveWordSuccess) {
                LogUtil.writeDebug("敏感词数量：" + sensitiveWordList?.size)
                content = SensitiveWordUtil.replaceSensitiveWord(content, "***")
            }
        }
        // sendMsg is assigned from the return value of sendChatMsg. The ack callback reads the
        // message returned by this call, so a later send does not change what it adds.
        var sent: ChatMsgBean? = null
        sendMsg = im.sendChatMsg(type, content, Ack { args ->
            val statusCode = optCode(args)
            when (statusCode) {
                200 -> {
                    // The ack arrives on a socket thread, so UI updates are posted to the
                    // application's handler.
                    HlsApp.instance.mHandler?.postDelayed({
                        if (type == "IM:TxtMsg") et_input.setText("")
                        sent!!.role = 1
                        if (msgList.size > MAX_MSG_LEN) msgList.removeAt(0)           //最大1000条
                        msgList.add(sent!!)
                        mAdapter.notifyDataSetChanged()
                        recycler_view.scrollToPosition(msgList.size - 1)
                    }, 10)
                }
                403 -> HlsApp.instance.mHandler?.postDelayed({ ToastUtil.showToastShort("您已被管理员禁言，暂时无法发言") }, 10)
            }
        }).also { sent = it }
    }

    val deltaTime = 2500L

    /**
     * Every ack cancels any pending rejoin first. Code 200 leaves things as they are, 403 ends the
     * activity, and any other code, including 0 for an unreadable ack, schedules another join in 5
     * s.
     */
    private fun joinChatRoom() {
        im.joinChatRoom(catalog.channelID, Ack { args ->
            LogUtil.writeDebug("加入房间结果:" + args.contentToString())
            mHandler.removeMessages(WHAT_REJOIN_ROOM)
            when (optCode(args)) {
                200 -> {
                }
                403 -> HlsApp.instance.mHandler?.postDelayed({
                    ToastUtil.showToastShort("您的账户已被封禁，请联系管理员!")
                    finish()
                }, 10)
                else -> mHandler.sendEmptyMessageDelayed(WHAT_REJOIN_ROOM, 5000)
            }
        })
    }

    /**
     * Reads "code" from the JSON string in the first ack argument, with optInt giving 0 when
     * absent. A non-array or empty argument also yields 0.
     */
    private fun optCode(args: Any?): Int {
        val act = args as? Array<*>
        if (act != null && act.isNotEmpty()) {
            val jsonObject = JSONObject(act[0] as String)
            return jsonObject.optInt("code")
        }
        return 0
    }

    /**
     * In state 2 it defers to tryReplay after 1 s, which rebuilds the player. In any other state
     * it starts at once.
     */
    fun tryPlay() {
        if (playState == 2) {
            mHandler.removeMessages(WHAT_REPLAY)
            mHandler.sendEmptyMessageDelayed(WHAT_REPLAY, 1000)             //延迟一秒去连接
        } else startPlay()
    }

    /**
     * Removing any queued replay first keeps at most one WHAT_REPLAY pending.
     */
    fun delayRePlay() {
        mHandler.removeMessages(WHAT_REPLAY)
        mHandler.sendEmptyMessageDelayed(WHAT_REPLAY, 5000)
    }

    fun startPlay() {
        // Requires liveInfo to be set. The prepared listener is replaced on each call, and start
        // runs only after prepare completes.
        player?.setDataSource(liveInfo!!.rtmpUrl)
        player?.setOnPreparedListener { player?.start() }
        player?.prepare()
    }

    fun stopPlay() {
        // Stops only once a stream URL is known, and also cancels the buffer timeout so it cannot
        // trigger a replay after stopping.
        if (liveInfo?.rtmpUrl?.isNotEmpty() == true) {           //只要不是第一次加载
            player?.stop()
            mHandler.removeMessages(WHAT_BUFFER_TIMEOUT)
        }
    }

    /**
     * Each call restarts the 5-second countdown, so repeated taps keep the controller visible.
     */
    fun showController() {
        iv_full_screen.visibility = View.VISIBLE
        rl_act_title.visibility = View.VISIBLE
        mHandler.removeMessages(WHAT_HIDE_CONTROLLER)
        mHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROLLER, HIDE_CONTROLLER_TIME)
    }

    fun hideController() {
        mHandler.removeMessages(WHAT_HIDE_CONTROLLER)
        iv_full_screen.visibility = View.GONE
        rl_act_title.visibility = View.GONE
    }

    /**
     * Landscape hides the status and navigation bars, and returning to portrait restores the
     * decor.
     */
    fun changeScreenOrientation() {
        if (PolyvScreenUtils.isLandscape(mThis)) {
            PolyvScreenUtils.setPortrait(mThis)
            PolyvScreenUtils.setDecorVisible(mThis)
        } else {
            PolyvScreenUtils.setLandscape(mThis)
            PolyvScreenUtils.hideStatusBar(mThis)
            PolyvScreenUtils.hideNavigationBar(mThis)
        }
    }

    /**
     * In landscape the video container fills the screen and ignores its weight. In portrait it
     * wraps content and uses its weight, leaving room for the chat.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (PolyvScreenUtils.isLandscape(mThis)) {
            rl_video_container.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            rl_video_container.setWeightEnable(false)
        } else {
            rl_video_container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            rl_video_container.setWeightEnable(true)
        }
        rl_video_container.requestLayout()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Whitespace-only input such as three spaces trims to length 0 and keeps send disabled.
        tv_send.isEnabled = et_input.text.trim().length > 0
    }

    private fun startLiveTimer(leftTime: Long) {
        // Cancels any earlier countdown, so only one timer updates the text each second. On finish
        // the session is marked live and play is attempted.
        liveTimer?.cancel()
        liveTimer = object : CountDownTimer(leftTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                updateLiveText()
            }

            override fun onFinish() {
                catalog.livingStatus = "直播中"
                updateLiveView()
                tryPlay()
            }
        }
        liveTimer?.start()
    }

    private fun cancelLiveTimer() {
        if (liveTimer != null) {
            liveTimer?.cancel()
            liveTimer = null
        }
    }

    private fun refreshChatHost() {
        // Asks for a new host only while the socket is missing or disconnected. The loop re-arms
        // every 10 s until onDestroy clears the handler, and it also refetches words while the
        // list is empty.
        if (mSocket == null || !mSocket!!.connected()) productViewModel.getLiveCharHost(catalog.channelID)
        mHandler.removeMessages(WHAT_CHAT_TIMER)
        mHandler.sendEmptyMessageDelayed(WHAT_CHAT_TIMER, 10000)
        if (sensitiveWordList == null || sensitiveWordList!!.isEmpty()) publicViewModel.getSensitiveWord()
    }

    fun updateLiveView() {
        var curT = System.currentTimeMillis()
        // A not-started session whose begin time has passed and whose end has not is treated as
        // live.
        if (endTime >= curT && beginTime < curT && catalog.livingStatus == "未开始") catalog.livingStatus = "直播中"
        if ("直播中" == catalog.livingStatus) ll_live_wait.visibility = View.GONE
        else {
            ll_live_wait.visibility = View.VISIBLE
            if ("未开始" == catalog.livingStatus) {
                updateLiveText()
                // The countdown runs only while beginTime is still ahead. Otherwise the text just
                // shows the start time.
                if (beginTime > curT) startLiveTimer(beginTime - curT)
            } else {
                tv_left_time.text = "直播已结束"
                // allowExp equal to 1 selects the replay notice, and any other value blanks the
                // description.
                if (catalog.allowExp == 1) tv_live_desc.text = "请于直播结束后24小时观看回放！"
                else tv_live_desc.text = " "
            }
        }
    }

    /**
     * For a start 1 day, 2 h, 3 min and 4 s away, the text reads 距直播还有1天2小时3分4秒. Zero days or
     * hours are omitted, while minutes and seconds are always shown.
     */
    private fun updateLiveText() {
        val startTime: Long
        val curTime = System.currentTimeMillis()
        if (beginTime < curTime) tv_left_time.text = "开始时间:" + catalog.beginTime
        else {
            startTime = beginTime
            val timeInfo = TimeUtil.getTimeInfo(startTime - curTime)
            val sb = StringBuilder()
            if (timeInfo.day > 0) sb.append(timeInfo.day).append("天")
            if (timeInfo.hour > 0) sb.append(timeInfo.hour).append("小时")
            sb.append(timeInfo.minutes).append("分").append(timeInfo.seconds).append("秒")
            tv_left_time.text = "距直播还有$sb"
        }
        tv_live_desc.text = ""
    }

    /**
     * Both times pass through the second-resolution string format, so the period is in whole
     * seconds: 10:00:00 to 10:30:15 gives 1815. startTime is then cleared.
     */
    private fun recordVideoFlow() {         //记录播放时间
        if (StringUtil.isEmpty(reqBean.studyStatus)) reqBean.studyStatus = "正在学习"
        reqBean.endTime = TimeUtil.getyMdHmsFormatStr(System.currentTimeMillis())
        val startTime = TimeUtil.date2TimeStamp(reqBean.startTime, "yyyy-MM-dd HH:mm:ss")
        val endTime = TimeUtil.date2TimeStamp(reqBean.endTime, "yyyy-MM-dd HH:mm:ss")
        reqBean.period = ((endTime - startTime) / 1000).toInt() // 时间段时长，单位：秒
        reqBean.videoAnchor = 0 //播放时间点
        publicViewModel.recordStudyVideoFlow(reqBean)
        reqBean.startTime = ""
    }

    private fun setVolume(volume: Int) {
        // Converts a percentage to a stream index. With a maximum of 15, 60% gives (0.6 *
        // 15).toInt() = 9.
        val curR = volume / 100.0
        val maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val resultVolume = (curR * maxVolume).toInt()
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, resultVolume, 0)
    }

    private fun getVolume(): Int {
        val curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Truncates toward zero, so 7 of 15 gives 46.
        return (curVolume * 1.0 / maxVolume * 100).toInt()
    }

    private fun permissionSelectPic() {              //相册，拍照权限
        val activity = mThis as AppCompatActivity
        val livePermissions = LivePermissions(activity)
        //监听请求结果
        livePermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .observe(mThis) {
                when (it) {
                    //申请权限成功
                    is PermissionResult.Grant -> selectPic()
                    is PermissionResult.Rationale -> ToastUtil.showToastShort("请打开相机和存储权限")
                    else -> {
                        ToastUtil.showToastShort("请打开相机和存储权限")
                    }
                }
            }
    }

    private fun selectPic() {
        // Request code 5 must match the check in onActivityResult.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())                 // 全部.PictureMimeType.ofAll() 、图片.ofImage() 、视频.ofVideo() 、音频.ofAudio()
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//横屏 or 竖屏
            .setLanguage(0)                                    // 语言
            .isPreviewImage(false)                             // 是否可预览图片
            .setSelectionMode(1)             // 单选
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    private fun uploadPic() {                       //上传图片
        val aliOssBean = productsViewModel.aliossSignLiveData.value
        // Requires a cached upload signature and imagePath. A successful upload is sent as an
        // image message only when the returned URL is a network URL.
        FileUploadManager.uploadFile(aliOssBean!!, imagePath!!, object : FileUploaderListener {
            override fun onSuccess(resp: UploadRespEntity) {
                val url = resp.fullUrl
                dismissProgressDialog()
                if (URLUtil.isNetworkUrl(url)) sendMessage("IM:ImgMsg", url!!) else ToastUtil.showToastShort("上传图片失败")
            }

            override fun onFailed(action: Any?) {
                dismissProgressDialog()
                ToastUtil.showToastShort("上传图片失败")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {       //选择相册结果
        super.onActivityResult(requestCode, resultCode, data)
        var realPath: String?
        if (resultCode == Activity.RESULT_OK && 5 == requestCode) {
            val selectList = PictureSelector.obtainSelectorList(data)
            val media = selectList[0]
            realPath = media.realPath
            // The path is taken from realPath, then sandboxPath, then path. A value not
            // starting with "/" is treated as a URI and resolved to a file path.
            realPath =
                if (realPath != null && realPath.length > 0) media.realPath else {
                    if (media.sandboxPath != null && media.sandboxPath.length > 0)
                        media.sandboxPath else media.path
                }
            if (!realPath!!.startsWith("/")) realPath = FileUriUtils(this).getFilePathByUri(Uri.parse(realPath))
            // An existing thumbnail at the derived path is reused. Otherwise the image is
            // compressed to fit the display with a 1572864-byte limit, which is 1.5 × 1024 × 1024.
            imagePath = AppFileUtil.getThumbnailPath(File(realPath))
            val imageFile = File(imagePath)
            if (!imageFile.exists()) {
                val dm = UIUtil.getDisplayMetrics(this)
                BitmapUtils.compressPicToFile(File(realPath), imageFile, dm.widthPixels, dm.heightPixels, 1572864)     //1.5兆
            }
            showProgressDialog()
            // Fetches a signature for the chatroom upload only when none is cached. Its observer
            // then calls uploadPic.
            if (productsViewModel.aliossSignLiveData.value == null) productsViewModel.getAliossSignature("chatroom")
            else uploadPic()
        }
    }

    override fun onUserLeaveHint() {            //进入画中画功能
        // Leaving via Home or a similar action while the session is live switches to
        // picture-in-picture.
        super.onUserLeaveHint()
        if (catalog.livingStatus == "直播中") {
            enterPicInPic()
        }
    }

    fun enterPicInPic(): Boolean {
        // Resetting first means a false return always means the window did not enter
        // picture-in-picture.
        isEnterPicInPic = false
        // The check reads feature present && (playState == 2 || playState == 3), so every
        // state needs the feature check. playSuccess and API 26 or later are required either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && playSuccess &&
            (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                    (playState == 2 || playState == 3))
        ) {
            val pictureInPictureParamsBuilder = PictureInPictureParams.Builder()
            // Requests a 16:9 window.
            pictureInPictureParamsBuilder.setAspectRatio(Rational(16, 9)) // 设置长宽比为16:9
            isEnterPicInPic = enterPictureInPictureMode(pictureInPictureParamsBuilder.build())
            if (!isEnterPicInPic) {
                // The settings page opens only on the first failure in a row. A success resets the
                // count, so the next failure opens it again.
                if (forbidPIPCount < 1) {
                    ToastUtil.showToastShort("请允许画中画权限后重试！")
                    try {
                        val intent = Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                forbidPIPCount++
            } else forbidPIPCount = 0
        }
        return isEnterPicInPic
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {     //画中画模式变化监听
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Only the video remains in picture-in-picture, and the input bar and chat return when it
        // ends.
        if (isInPictureInPictureMode) {
            ll_bottom.visibility = View.GONE
            rl_msg_list.visibility = View.GONE
        } else {
            ll_bottom.visibility = View.VISIBLE
            rl_msg_list.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from picture-in-picture only clears the flag, since playback never stopped.
        // Otherwise the surface resumes and play is retried if a URL is known and the session is
        // not ended.
        if (isEnterPicInPic) isEnterPicInPic = false
        else {
            playerGLSurfaceView?.onResume()
            if (liveInfo?.rtmpUrl?.isNotEmpty() == true) {           //只要不是第一次加载
                if (catalog.livingStatus != "已结束") tryPlay()       //直播未结束才开始
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Outside picture-in-picture, pausing stops the stream and the GL surface.
        if (!isEnterPicInPic) {//不启动画中画时
            stopPlay()
            playerGLSurfaceView?.onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        // Reaching onStop while in picture-in-picture stops playback and finishes the activity.
        if (isEnterPicInPic) {//启动画中画时，点击返回桌面，释放并销毁页面
            stopPlay()
            playerGLSurfaceView?.onPause()
            finish()
        }
    }

    private fun processViewState(viewState: Int): Boolean {
        LogUtil.writeDebug("viewState:" + viewState + ",curViewState:" + curViewState)
        // Returns false without changes when the state is unchanged or the activity is finishing.
        if (curViewState == viewState || isFinishing) return false
        curViewState = viewState
        when (viewState) {
            VIEW_STATE_NORMAL -> {
                KeyBoardUtil.hideKeyBoard(mThis)
                face_container.visibility = View.GONE
                iv_face_text.setImageResource(R.drawable.icon_selector_chat_face)
            }
            VIEW_STATE_TEXT_INPUT -> {
                KeyBoardUtil.showSoftKeyPad(et_input)
                face_container.visibility = View.GONE
                iv_face_text.setImageResource(R.drawable.icon_selector_chat_face)
            }
            VIEW_STATE_FACE_INPUT -> {
                KeyBoardUtil.hideKeyBoard(mThis)
                et_input.requestFocus()
                // The keyboard is hidden first, and the panel appears 100 ms later through
                // MSG_SHOWFACE so the two do not overlap on screen.
                mHandler.sendEmptyMessageDelayed(MSG_SHOWFACE, 100)
                iv_face_text.setImageResource(R.drawable.icon_selector_chat_keyboard)
            }
        }
        return true
    }

    override fun onBackPressed() {
        // Back first leaves landscape, then closes any input panel, and only then handles leaving.
        if (PolyvScreenUtils.isLandscape(mThis)) changeScreenOrientation()
        else {
            if (curViewState == VIEW_STATE_FACE_INPUT || curViewState == VIEW_STATE_TEXT_INPUT) {
                processViewState(VIEW_STATE_NORMAL)
                return
            }
            if (catalog.livingStatus == "直播中") {
                // During a live stream back tries picture-in-picture. If that fails while playing,
                // a second press within 2000 ms is needed to exit.
                if (!enterPicInPic()) {
                    if (playSuccess && (playState == 2 || playState == 3)) {
                        var curTime = System.currentTimeMillis()
                        if (curTime - mLastClickBackTime > 2000) {
                            mLastClickBackTime = curTime
                            ToastUtil.showToastShort("再按一次退出直播间")
                        } else super.onBackPressed()
                    } else super.onBackPressed()
                }
            } else super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The viewing record is sent before release. Clearing the handler drops pending retries,
        // rejoins and refresh ticks so none run after destruction.
        recordVideoFlow()
        player?.release()
        super.onDestroy()
        im.disConnect()
        mHandler.removeCallbacksAndMessages(null)
        cancelLiveTimer()
        SharePreferencesUtil.saveInteger("keyBoardH", keyBoardH)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if ("net_change" == event.key && NetworkUtil.isNetworkAvailable()) {
            if (System.currentTimeMillis() - endTime > CHAT_AFTER_TIME) return
        }
    }

    companion object {

        /**
         * Proceeds only when some supported ABI contains "armeabi" and the network is up. The
         * product fills logo and ids on the catalog when provided.
         */
        fun start(context: Context, catalog: CatalogBean, prod: ProductDetailBean?) {
            var isSupportARM = false
            for (abi in Build.SUPPORTED_ABIS) {
                if (abi.indexOf("armeabi") >= 0) isSupportARM = true
            }
            if (isSupportARM) {
                if (NetworkUtil.isNetworkAvailable()) {
                    val intent = Intent(context, VideoLiveActivity::class.java)
                    if (prod != null) {
                        catalog.logo = prod.logo
                        catalog.orderID = prod.orderID
                        catalog.prodID = prod.prodID
                    }
                    intent.putExtra("arg", catalog)
                    // When an instance already exists, it is finished and the new one starts 800
                    // ms later, so only one live page is open.
                    if (ActivityTask.getInstance().getActivityByClass(VideoLiveActivity::class.java) == null) context.startActivity(intent) else {
                        ActivityTask.getInstance().finishAllActivity(VideoLiveActivity::class.java)
                        HlsApp.instance.mHandler?.postDelayed({ context.startActivity(intent) }, 800)
                    }
                } else ToastUtil.showNetUnAvailableToast()
            } else ToastUtil.showToastShort("该手机暂不支持观看直播")
        }
    }
}

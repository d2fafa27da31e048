/*
 * Runs a product's study screen: a catalog fragment, an embedded video player, a collect/appraise
 * bar and a live-status panel. start hands the product and catalog package over through companion
 * fields, which onCreate and onNewIntent copy into instance fields and onDestroy clears. The
 * chosen item sits in CatalogAdapter's shared activeVideo/activeDoc/activePaper slots.
 * updateStudyItem fills those slots from lastItem, then prePlayVideo decides whether to show and
 * start the player, and updateBottomView and updateLiveView redraw the panels around it. Each
 * viewing session is timed in reqBean from onPlay until pause, completion, an item switch or exit,
 * and recordVideoFlow reports it.
 */
package com.dallalor.zenratia.ui.study

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.easefun.polyvsdk.PlayMode
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem
import com.easefun.polyvsdk.marquee.PolyvMarqueeView
import com.easefun.polyvsdk.player.PolyvPlayerAudioCoverView
import com.easefun.polyvsdk.player.PolyvPlayerLightView
import com.easefun.polyvsdk.player.PolyvPlayerMediaController
import com.easefun.polyvsdk.player.PolyvPlayerPlayErrorView
import com.easefun.polyvsdk.player.PolyvPlayerPreviewView
import com.easefun.polyvsdk.player.PolyvPlayerProgressView
import com.easefun.polyvsdk.player.PolyvPlayerVolumeView
import com.easefun.polyvsdk.util.PolyvNetworkDetection
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.easefun.polyvsdk.video.PolyvVideoUtil
import com.easefun.polyvsdk.video.PolyvVideoView
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2
import com.easefun.polyvsdk.view.PolyvLoadingLayout
import com.easefun.polyvsdk.view.PolyvTouchSpeedLayout
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.ReqAppraiseBean
import com.dallalor.zenratia.bean.ReqVideoRecordFlowBean
import com.dallalor.zenratia.bean.StudyItemBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.live.VideoLiveActivity
import com.dallalor.zenratia.ui.product.detail.CatalogAdapter
import com.dallalor.zenratia.ui.product.detail.CatalogPkgBean
import com.dallalor.zenratia.ui.product.detail.ProdCatalogFragment
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the click listener for the collect and appraise bar items, the large play icon and the
 * live-status panel, all handled in onClick.
 */
class ProdStudyCatalogActivity : BaseActivity(), View.OnClickListener {

    /**
     * Scoped to this activity. It fetches the product detail and sends collect or un-collect
     * requests, and initViews observes the results.
     */
    private val productViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }


    /**
     * Used only inside recordVideoFlow, to report a finished viewing session and save the user's
     * video record.
     */
    private val publicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    /**
     * One session record reused across videos. A non-empty startTime means a session is open, and
     * recordVideoFlow clears it after reporting.
     */
    private lateinit var reqBean: ReqVideoRecordFlowBean

    /**
     * Hands data over to the activity outside the Intent. start fills these fields before
     * launching, onCreate and onNewIntent read them, and onDestroy nulls them. When getProdDetail
     * is true, onCreate refreshes the product detail even if the screen was opened from the detail
     * page.
     */
    companion object {
        var getProdDetail = false
        var productDetailBean: ProductDetailBean? = null
        var catalogPkgBean: CatalogPkgBean? = null
        /**
         * Does nothing but show a toast when the network is down. Otherwise it closes any
         * picture-in-picture player, fills data_prodType, stores the beans in the companion
         * fields, and starts the activity with "arg" set to fromDetail and, when present, "arg1"
         * set to lastItem.
         */
        fun start(context: Context, fromDetail: Boolean, detailBean: ProductDetailBean, catalogPkg: CatalogPkgBean?, lastItem:StudyItemBean?) {
            if (NetworkUtil.isNetworkAvailable()) {
                AppUtil.finishPicInPic()
                productDetailBean = detailBean
                // The type code is derived only when missing, and labels not listed leave it
                // empty. In that case later checks against "package" fail and the catalog's datas
                // list is used.
                if (StringUtil.isEmpty(productDetailBean?.data_prodType)) {
                    when(productDetailBean?.prodType) {
                        "计划" -> productDetailBean?.data_prodType = "plan"
                        "套餐" -> productDetailBean?.data_prodType = "package"
                        "视频" -> productDetailBean?.data_prodType = "video"
                        "试卷" -> productDetailBean?.data_prodType = "paper"
                        "1对1课程" -> productDetailBean?.data_prodType = "oneToOne"
                        "资料" -> productDetailBean?.data_prodType = "document"
                    }
                }

                // Set before startActivity so that onCreate or onNewIntent sees it. A null
                // catalogPkg replaces any earlier value.
                ProdStudyCatalogActivity.catalogPkgBean = catalogPkg
                var intent = Intent(context, ProdStudyCatalogActivity::class.java)
                intent.putExtra("arg", fromDetail)
                lastItem?.let {
                    intent.putExtra("arg1", it)
                }
                context.startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }

        }

        /**
         * Message code for the delayed auto-play. msg.obj carries the next CatalogBean, which
         * mHandler passes to catalogFragment.startPlay.
         */
        val WHAT_AUTO_PLAY_NEXT = 1
    }

    /**
     * Created in initDatas. updateBottomView, getNextVideo and the event handlers use it, so they
     * must not run before initDatas.
     */
    lateinit var catalogFragment: ProdCatalogFragment
    lateinit var titlebar: TitleBar
    private var videoLayout: RelativeLayout? = null
    private var marqueeView: PolyvMarqueeView? = null
    private var videoView: PolyvVideoView? = null
    private var mediaController: PolyvPlayerMediaController? = null
    private var firstStartView: PolyvPlayerPreviewView? = null
    private var lightView: PolyvPlayerLightView? = null
    private var volumeView: PolyvPlayerVolumeView? = null
    private var progressView: PolyvPlayerProgressView? = null
    private var touchSpeedLayout: PolyvTouchSpeedLayout? = null
    private var loadingLayout: PolyvLoadingLayout? = null
    private var networkDetection: PolyvNetworkDetection? = null
    private var coverView: PolyvPlayerAudioCoverView? = null
    private var audioSourceCoverView: PolyvPlayerAudioCoverView? = null
    private var playErrorView: PolyvPlayerPlayErrorView? = null
    private var flowPlayLayout: LinearLayout? = null
    private var flowPlayButton: TextView? = null
    private var cancelFlowPlayButton: TextView? = null
    private var flowButtonOnClickListener: View.OnClickListener? = null
    private var headsetReceiver: HeadsetReceiver? = null
    private var marqueeItem: PolyvMarqueeItem? = null
    /**
     * Built first thing in onCreate, because initDatas posts a delayed refresh to it and the
     * completion listener sends auto-play messages through it.
     */
    lateinit var mHandler: Handler

    /**
     * The arguments of the last play call. The retry button, the mobile-data prompt and the
     * network listener replay with them.
     */
    private var vid: String? = null
    private var bitrate = 0
    private var isMustFromLocal = false
    /**
     * The value onActivityStop returned in onStop. onResume resumes the player only when this is
     * true.
     */
    private var isPlay = false
    private var isBackgroundPlay = false
    /**
     * Time of the last back press that only showed the exit toast. onBackPressed compares the
     * current time with it over a 2000 ms window.
     */
    private var mLastClickBackTime = 0L
    var useHeadset = false
    /**
     * The playback speed saved when a long press begins, restored when it ends.
     */
    private var beforeTouchSpeed = 0f
    /**
     * Selects the playback priority in play: 0 means video, 1 means audio. It also changes which
     * local files count as playable on mobile data.
     */
    private var fileType = 0
    /**
     * Target position of a horizontal swipe, in milliseconds. 0 means no swipe is in progress, so
     * the next callback starts from the current position. -1 marks a rewind past the start.
     */
    private var fastForwardPos = 0

    /**
     * Instance copies of the companion beans. They outlive onDestroy nulling the companion fields.
     * A detail refresh replaces the companion productDetailBean but only copies fields into this
     * object.
     */
    var mProductDetailBean: ProductDetailBean? = null
    var mCatalogPkgBean: CatalogPkgBean? = null
    private var ll_bottom: LinearLayout? = null

    private var ll_collect: LinearLayout? = null
    private var ll_appraise: LinearLayout? = null
    /**
     * The item to open, from the "arg1" extra or a study_item_update event. When it is null,
     * prePlayVideo hides the player.
     */
    var lastItem: StudyItemBean? = null

    var fromDetail = false

    /**
     * Set while a collect or un-collect request is in flight, so that repeated taps send only one.
     * The success, un-collect and error observers clear it.
     */
    var collectIng = false
    var liveTimer: CountDownTimer? = null

    /**
     * Stops straight away when no product was handed over through start, as after a recreation
     * once onDestroy has cleared the companion fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == WHAT_AUTO_PLAY_NEXT) {
                    val bean = msg.obj
                    if (bean is CatalogBean) {
                        catalogFragment.startPlay(bean)
                    }
                }
            }
        }
        if (productDetailBean == null) {
            finish()
            return
        }
        // Posted with a null value on every creation. The titlebar action posts the same key with
        // the product ID.
        EventBus.getDefault().post(EventEntity("back_to_study", null))
        // Saves permission to stream over mobile data, tells the detector about it, hides the
        // prompt and replays the last vid from the start.
        flowButtonOnClickListener = View.OnClickListener {
            SharePreferencesUtil.saveInteger("mobile_net_play_video", 1) //把标志位修改成允许使用移动网络
            networkDetection!!.allowMobile()
            flowPlayLayout!!.visibility = View.GONE
            play(vid, bitrate, true, isMustFromLocal) //重新开始播放
        }
        mProductDetailBean = productDetailBean
        mCatalogPkgBean = catalogPkgBean
        reqBean = ReqVideoRecordFlowBean()
        // Must come first: initViews, initPlayErrorView and initNetworkDetection dereference the
        // views it looks up with !!.
        findIdAndNew()
        initViews()
        initPlayErrorView()

        PolyvScreenUtils.generateHeight16_9(this)
        fileType = 0
        initNetworkDetection(fileType)
        // Must run before doIntent, because prePlayVideo calls updateBottomView, which reads the
        // lateinit catalogFragment.
        initDatas()

        // doIntent reads the extras and makes a first prePlayVideo call. updateStudyItem then maps
        // lastItem onto the adapter's active slots.
        doIntent(intent)
        updateStudyItem()

        // The receiver is registered here and unregistered in onDestroy.
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        headsetReceiver = HeadsetReceiver()
        registerReceiver(headsetReceiver, intentFilter)
        // The detail page already holds a fresh detail, so it is refetched only when the screen
        // was not opened from there or when getProdDetail forces it.
        if (!fromDetail || getProdDetail) {
            productViewModel.getProductDetail(productDetailBean!!.prodID)
        }
    }

    /**
     * When "arg1" is missing, lastItem becomes null and prePlayVideo hides the player. Portrait
     * mode makes an item that starts playing open in the small screen.
     */
    private fun doIntent(intent: Intent) {
        fromDetail = intent.getBooleanExtra("arg", false)
        lastItem = intent.getParcelableExtra("arg1")
        prePlayVideo(PlayMode.portrait)
    }

    /**
     * Called when start reaches a running instance. It takes the newly stored beans and clears the
     * previous selections, so that updateStudyItem rebuilds them for the new item before doIntent
     * replays.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mProductDetailBean = productDetailBean
        mCatalogPkgBean = catalogPkgBean
        catalogFragment.productDetailBean = mProductDetailBean!!
        catalogFragment.catalogPkgBean = mCatalogPkgBean
        CatalogAdapter.activeDoc = null
        CatalogAdapter.activePaper = null
        CatalogAdapter.activeVideo = null
        lastItem = intent.getParcelableExtra("arg1")
        updateStudyItem()
        // The fragment's updateStudyItem needs a lastItem once it has tabs, and a start may come
        // without one.
        if (lastItem != null) catalogFragment.updateStudyItem()
        doIntent(intent)
    }


    override fun getLayoutResId(): Int = R.layout.activity_prod_study_catalog


    /**
     * Chooses what the player area shows. For a video lastItem that is live, it closes any open
     * session and hides the player. For a video that is not live, it restarts playback only when
     * the player is hidden or vid differs from activeVideo.videoIDV2, so a repeated call on the
     * same video leaves it playing. For any other item, or none, it hides the player and turns
     * screen capture back on.
     */
    fun prePlayVideo(playMode: PlayMode? = null) {
        updateLiveView()
        if (lastItem != null) {
            if (lastItem!!.prodContentType == "视频") {
                if (lastItem!!.isLiving == 1) {
                    // A session is still open, so it is paused and reported before the player is
                    // hidden for the live item.
                    if (!StringUtil.isEmpty(reqBean.startTime)) {
                        pauseVideo()
                        recordVideoFlow()
                    }
                    videoLayout!!.visibility = View.GONE
                } else {
                    // reqBean.videoID, used for reporting, prefers activeVideo.videoID. vid, used
                    // for playback, prefers videoIDV2. Both fall back to lastItem.prodContentID
                    // when the catalog value is null or empty.
                    if (videoLayout!!.visibility != View.VISIBLE || vid != CatalogAdapter.activeVideo?.videoIDV2) {
                        reqBean.orderID = mProductDetailBean!!.orderID
                        reqBean.prodID = mProductDetailBean!!.prodID
                        // The elvis operator binds tighter than the comparison, so this reads
                        // (length ?: -1) > 0. A null or empty ID gives -1 or 0 and takes the
                        // fallback.
                        val videoId: String? = if (CatalogAdapter.activeVideo?.videoID?.length ?: -1 > 0) {
                            CatalogAdapter.activeVideo!!.videoID
                        } else {
                            lastItem?.prodContentID
                        }
                        // When the open session belongs to a different video, it is reported
                        // before videoID is replaced, so the time counts toward the video that was
                        // actually watched.
                        if (!StringUtil.isEmpty(reqBean.startTime) && reqBean.videoID != videoId) {
                            recordVideoFlow()
                        }
                        reqBean.videoID = videoId
                        videoLayout!!.visibility = View.VISIBLE
                        vid = if (CatalogAdapter.activeVideo?.videoIDV2?.length ?: -1 > 0) {
                            CatalogAdapter.activeVideo!!.videoIDV2
                        } else {
                            lastItem?.prodContentID
                        }
                        bitrate = PolyvBitRate.ziDong.num //		视频默认码率
                        isMustFromLocal = false
                        fileType = 0
                        mediaController!!.setVideoTitle(lastItem?.prodContentName) //设置视频标题
                        when(playMode) {
                            PlayMode.portrait -> mediaController!!.changeToSmallScreen()
                            PlayMode.landScape -> mediaController!!.changeToFullScreen()
                        }
                        if (CatalogAdapter.activeVideo != null) {
                            // Trial limit for items not bought: allowExpSecond 120 gives a cap of
                            // 120000 ms. A bought item, or one with no trial seconds, gets a cap
                            // of 0.
                            if (CatalogAdapter.activeVideo!!.isBuy != "1" && CatalogAdapter.activeVideo!!.allowExpSecond > 0) {
                                val mediaController = mediaController
                                if (mediaController == null) {
                                    play(vid, bitrate, true, isMustFromLocal)
                                    updateBottomView()
                                    return
                                }
                                mediaController.setMaxPlayMillis(CatalogAdapter.activeVideo!!.allowExpSecond * 1000)
                            } else {
                                mediaController?.setMaxPlayMillis(0)
                            }
                        } else {
                            mediaController?.setMaxPlayMillis(0)
                        }
                        play(vid, bitrate, true, isMustFromLocal) //播放器开始播放
                    }
                }
                updateBottomView()
                return
            }
        }
        videoLayout!!.visibility = View.GONE
        videoView!!.disableScreenCAP(this, false)
        updateBottomView()
    }

    /**
     * Puts the fragment into study mode and adds it. commit() runs asynchronously, so when a
     * package is already known the catalog refresh is posted 500 ms later. That refresh runs the
     * same sequence as the "get_prod_catalog" event.
     */
    private fun initDatas() {
        catalogFragment = ProdCatalogFragment()
        catalogFragment.study = true
        catalogFragment.productDetailBean = mProductDetailBean!!
        catalogFragment.catalogPkgBean = catalogPkgBean
        supportFragmentManager.beginTransaction().add(R.id.fl_catalog_container, catalogFragment).commit()
        if (catalogPkgBean != null) {
            mHandler.postDelayed({
                updateStudyItem(true)
                updateBottomView()
                updateLiveView()
                if (findViewById<WeightRelativeLayout>(R.id.rl_live_status).isVisible) {
                    prePlayVideo()
                }
            }, 500)
        }
    }

    /**
     * The controller receives the mobile-data prompt views. The listener ignores local playback.
     * On mobile data without permission it pauses a playing video and shows the prompt without its
     * cancel button. On Wi-Fi it hides a visible prompt and resumes, or replays when the player is
     * not in a playback state.
     */
    private fun initNetworkDetection(fType: Int) {
        networkDetection = PolyvNetworkDetection(this)
        mediaController!!.setPolyvNetworkDetetion(networkDetection, flowPlayLayout, flowPlayButton, cancelFlowPlayButton, fType)
        networkDetection!!.setOnNetworkChangedListener { currentNetworkType ->
            if (videoView!!.isLocalPlay) {
                return@setOnNetworkChangedListener
            }
            if (networkDetection!!.isMobileType) {
                if (!networkDetection!!.isAllowMobile && videoView!!.isPlaying) {
                    videoView!!.pause(true)
                    flowPlayLayout!!.visibility = View.VISIBLE
                    cancelFlowPlayButton!!.visibility = View.GONE
                }
            } else if (networkDetection!!.isWifiType) {
                if (flowPlayLayout!!.visibility == View.VISIBLE) {
                    flowPlayLayout!!.visibility = View.GONE
                    if (videoView!!.isInPlaybackState) {
                        videoView!!.start()
                    } else {
                        play(vid, bitrate, true, isMustFromLocal)
                    }
                }
            }
        }
    }

    /**
     * Looks up the player views and links the controller, cover and buffering indicator to the
     * video view. It then builds the marquee watermark.
     */
    private fun findIdAndNew() {
        titlebar = findViewById(com.zenratia.A6072114656807.R.id.titlebar)
        ll_bottom = findViewById(com.zenratia.A6072114656807.R.id.ll_bottom)
        ll_appraise = ll_bottom!!.findViewById(com.zenratia.A6072114656807.R.id.ll_appraise)
        ll_collect = ll_bottom!!.findViewById(com.zenratia.A6072114656807.R.id.ll_collect)
        videoLayout = findViewById(R.id.video_layout)
        videoView = findViewById(R.id.polyv_video_view)
        marqueeView = findViewById(R.id.polyv_marquee_view)
        mediaController = findViewById(R.id.polyv_player_media_controller)
        firstStartView = findViewById(R.id.polyv_player_first_start_view)
        lightView = findViewById(R.id.polyv_player_light_view)
        volumeView = findViewById(R.id.polyv_player_volume_view)
        progressView = findViewById(R.id.polyv_player_progress_view)
        touchSpeedLayout = findViewById(R.id.polyv_player_touch_speed_layout)
        loadingLayout = findViewById(R.id.loading_layout)
        coverView = findViewById(R.id.polyv_cover_view)
        audioSourceCoverView = findViewById(R.id.polyv_source_audio_cover)
        playErrorView = findViewById(R.id.polyv_player_play_error_view)
        flowPlayLayout = findViewById(R.id.flow_play_layout)
        flowPlayButton = findViewById(R.id.flow_play_button)
        cancelFlowPlayButton = findViewById(R.id.cancel_flow_play_button)
        mediaController!!.initConfig(videoLayout!!)
        mediaController!!.setAudioCoverView(coverView)
        videoView!!.setMediaController(mediaController)
        videoView!!.setPlayerBufferingIndicator(loadingLayout)
        loadingLayout!!.bindVideoView(videoView)

        // Masked phone number used as the marquee watermark
        val nickName: String? = if (loginState) {
            // Numbers longer than 8 characters keep the first 3 and everything from index 7:
            // "abcdefghijk" becomes "abc****hijk". Shorter numbers are shown as they are. A
            // logged-out user or a null number gets the default text.
            NetDataManager.userInfoBean!!.telephone?.let { phone ->
                if (phone.isNotEmpty() && phone.length > 8) {
                    val s0 = phone.substring(0, 3)
                    val s1 = phone.substring(7)
                    s0 + "****" + s1
                } else {
                    phone
                }
            }
        } else {
            null
        }
        val text = if (StringUtil.isEmpty(nickName)) {
            "示例课堂"
        } else {
            nickName
        }
        // The built item is also kept in marqueeItem.
        videoView!!.setMarqueeView(marqueeView, PolyvMarqueeItem()
                .setStyle(2)
                .setDuration(5000)
                .setText(text)
                .setSize(16)
                .setColor(HlsApp.mainColor)
                .setTextAlpha(25)
                .setInterval(25000)
                .setLifeTime(5000)
                .setTweenTime(1000)
                .setHasStroke(true)
                .setBlurStroke(true)
                .setStrokeWidth(2)
                .setStrokeColor(Color.MAGENTA)
                .setReappearTime(30000)
                .setStrokeAlpha(25).also { marqueeItem = it })
    }

    /**
     * The titlebar's right action either posts back_to_study with the product ID and finishes,
     * returning to the detail page that opened this screen, or opens that detail page. It then
     * configures the player features and installs every player gesture and state listener.
     */
    private fun initViews() {
        titlebar.tv_right.text = "详情"
        titlebar.tv_right.visibility = View.VISIBLE
        titlebar.tv_right.setOnClickListener {
            if (fromDetail) {
                EventBus.getDefault().post(EventEntity("back_to_study", mProductDetailBean!!.prodID))
                finish()
            } else {
                ProductDetailActivity.start(mThis, mProductDetailBean!!.prodID, true)
            }
        }

        findViewById<ImageView>(R.id.iv_large_play).setOnClickListener(this)
        ll_collect!!.setOnClickListener(this)
        findViewById<WeightRelativeLayout>(R.id.rl_live_status).setOnClickListener(this)
        ll_appraise!!.setOnClickListener(this)

        videoView!!.setOpenAd(false)
        videoView!!.setOpenTeaser(false)
        videoView!!.setOpenQuestion(false)
        videoView!!.setOpenSRT(false)
        videoView!!.setOpenPreload(true, 2)
        videoView!!.setOpenMarquee(true)
        videoView!!.setAutoContinue(true)
        videoView!!.setNeedGestureDetector(true)
        videoView!!.setSeekType(0)
        videoView!!.setLoadTimeoutSecond(true, 30)
        videoView!!.setBufferTimeoutSecond(true, 20)
        // For an MP3 source only the cover is shown. The progress view's maximum is set to the
        // duration once it is known.
        videoView!!.setOnPreparedListener {
            if (videoView!!.video != null && videoView!!.video.isMp3Source) {
                audioSourceCoverView!!.onlyShowCover(videoView)
            } else {
                audioSourceCoverView!!.hide()
            }
            mediaController!!.preparedView()
            progressView!!.setViewMaxValue(videoView!!.duration)

        }
        videoView!!.setOnPreloadPlayListener { }
        // Info code 701 sets the touch-speed layout's status to true and 702 sets it to false.
        // Every code returns true.
        videoView!!.setOnInfoListener { what, extra ->
            when (what) {
                702 -> {
                    if (videoView!!.isPausState) {
                    }
                    touchSpeedLayout!!.updateStatus(false)
                }
                701 -> touchSpeedLayout!!.updateStatus(true)
                else -> {
                }
            }
            true
        }
        // These callbacks drive the session timing. onPlay opens a session and calls
        // disableScreenCAP with true. onPause turns capture back on and reports the session.
        videoView!!.setOnPlayPauseListener(object : IPolyvOnPlayPauseListener {
            override fun onPause() {
                coverView!!.stopAnimation()
                videoView!!.disableScreenCAP(mThis, false)
                recordVideoFlow()
                stopTimer()
            }

            override fun onPlay() {
                coverView!!.startAnimation()
                videoView!!.disableScreenCAP(mThis, true)
                startTimer()
            }

            // The status is set to complete before the report, so recordVideoFlow keeps it. The
            // next playable item is started 2000 ms later through mHandler. onDestroy removes that
            // message if the screen closes first.
            override fun onCompletion() {
                if (!isFinishing) {
                    coverView!!.stopAnimation()
                    reqBean.studyStatus = "学习完成"
                    recordVideoFlow()
                    stopTimer()
                    if (CatalogAdapter.activeVideo != null) {
                        getNextVideo(CatalogAdapter.activeVideo!!)?.let {
                            ToastUtil.showToastShort("即将播放下一节")
                            val message = Message.obtain()
                            message.what = WHAT_AUTO_PLAY_NEXT
                            message.obj = it
                            mHandler.sendMessageDelayed(message, 2000)
                        }
                    }
                }
            }
        })
        videoView!!.setOnChangeModeListener { newMode -> coverView!!.changeModeFitCover(videoView, newMode) }
        videoView!!.setOnVideoTimeoutListener { what, extra -> ToastUtil.showToastShort("视频加载速度缓慢，请检查调整网络") }
        videoView!!.setOnVideoStatusListener { status -> if (status < 60) ToastUtil.showToastShort("状态错误 $status") }
        videoView!!.setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 { errorCode -> playErrorView!!.show(errorCode, videoView); true })
        videoView!!.setOnGestureLeftUpListener { isSupport, isFullScreen ->
            if (mediaController!!.isLocked) {
                return@setOnGestureLeftUpListener
            }
            // Each step adds 5 and caps at 100: 98 becomes 100. The down gesture subtracts 5 and
            // floors at 0. Locked controls ignore both.
            var brightness = videoView!!.getBrightness(mThis) + 5
            if (brightness > 100) {
                brightness = 100
            }
            videoView!!.setBrightness(mThis, brightness)
            lightView!!.setViewLightValue(brightness, isFullScreen)
        }
        videoView!!.setOnGestureLeftDownListener { isSupport, isFullScreen ->
            if (mediaController!!.isLocked) {
                return@setOnGestureLeftDownListener
            }
            var brightness = videoView!!.getBrightness(mThis) - 5
            if (brightness < 0) {
                brightness = 0
            }
            videoView!!.setBrightness(mThis, brightness)
            lightView!!.setViewLightValue(brightness, isFullScreen)
        }
        videoView!!.setOnGestureRightUpListener { isSupport, isFullScreen ->
            if (mediaController!!.isLocked) {
                return@setOnGestureRightUpListener
            }
            // Each step adds 10 and caps at 100: 95 becomes 100. The down gesture subtracts 10 and
            // floors at 0.
            var volume = videoView!!.volume + 10
            if (volume > 100) {
                volume = 100
            }
            videoView!!.setVolume(volume)
            volumeView!!.setViewVolumeValue(volume, isFullScreen)
        }
        videoView!!.setOnGestureRightDownListener { isSupport, isFullScreen ->
            if (mediaController!!.isLocked) {
                return@setOnGestureRightDownListener
            }
            var volume = videoView!!.volume - 10
            if (volume < 0) {
                volume = 0
            }
            videoView!!.setVolume(volume)
            volumeView!!.setViewVolumeValue(volume, isFullScreen)
        }
        // Rewinds while dragging. The first callback starts from the current position, and each
        // later one subtracts times*1000 ms: 30000 with times 5 gives 25000. Reaching zero sets
        // -1, which is non-zero so the start is not reloaded. On release it clamps to 0, seeks if
        // the controller allows it, restarts a completed video, and resets to 0.
        videoView!!.setOnGestureSwipeLeftListener(object : IPolyvOnGestureSwipeLeftListener {
            override fun callback(isSupport: Boolean, times: Int, isUp: Boolean) {
                if (mediaController!!.isLocked) {
                    return
                }
                mediaController!!.hideTickTips()
                if (fastForwardPos == 0) {
                    fastForwardPos = videoView!!.currentPosition
                }
                if (isUp) {
                    if (fastForwardPos < 0) {
                        fastForwardPos = 0
                    }
                    if (mediaController!!.canDragSeek(fastForwardPos)) {
                        videoView!!.seekTo(fastForwardPos)
                        if (videoView!!.isCompletedState) {
                            videoView!!.start()
                        }
                    }
                    fastForwardPos = 0
                } else {
                    fastForwardPos -= times * 1000
                    if (fastForwardPos <= 0) {
                        fastForwardPos = -1
                    }
                }
                progressView!!.setViewProgressValue(fastForwardPos, videoView!!.duration, isUp, false)
            }
        })
        // Fast-forwards by times*1000 ms, capped at the duration. On release a completed video is
        // seeked and restarted only when the target is before its end, so releasing at the end
        // does not replay it.
        videoView!!.setOnGestureSwipeRightListener(object : IPolyvOnGestureSwipeRightListener {
            override fun callback(isSupport: Boolean, times: Int, isUp: Boolean) {
                if (mediaController!!.isLocked) {
                    return
                }
                mediaController!!.hideTickTips()
                if (fastForwardPos == 0) {
                    fastForwardPos = videoView!!.currentPosition
                }
                if (isUp) {
                    if (fastForwardPos > videoView!!.duration) {
                        fastForwardPos = videoView!!.duration
                    }
                    if (mediaController!!.canDragSeek(fastForwardPos)) {
                        if (!videoView!!.isCompletedState) {
                            videoView!!.seekTo(fastForwardPos)
                        } else if (videoView!!.isCompletedState && fastForwardPos != videoView!!.duration) {
                            videoView!!.seekTo(fastForwardPos)
                            videoView!!.start()
                        }
                    }
                    fastForwardPos = 0
                } else {
                    fastForwardPos += times * 1000
                    if (fastForwardPos > videoView!!.duration) {
                        fastForwardPos = videoView!!.duration
                    }
                }
                progressView!!.setViewProgressValue(fastForwardPos, videoView!!.duration, isUp, true)
            }
        })
        // Taps are ignored unless the player is in a playback state or completed with an
        // exception. Otherwise a tap toggles the controller.
        videoView!!.setOnGestureClickListener { isSupport, isHorizontal ->
            if (!videoView!!.isInPlaybackState && !videoView!!.isExceptionCompleted) {
                return@setOnGestureClickListener
            }
            if (mediaController != null) {
                if (mediaController!!.isShowing) {
                    mediaController!!.hide()
                } else {
                    mediaController!!.show()
                }
            }
        }
        // When the video is playing, the large play icon and a toast appear before the toggle
        // pauses it. Locked controls ignore the double tap.
        videoView!!.setOnGestureDoubleClickListener {
            if (!videoView!!.isInPlaybackState && !videoView!!.isExceptionCompleted) {
                return@setOnGestureDoubleClickListener
            }
            if (mediaController != null) {
                if (!mediaController!!.isLocked) {
                    if (videoView!!.isPlaying) {
                        findViewById<ImageView>(R.id.iv_large_play).visibility = View.VISIBLE
                        ToastUtil.showToastShort("已暂停")
                    }
                    mediaController!!.playOrPause()
                }
            }
        }
        // Raises the speed to 2x only if it was below 2, the video is playing and the controls are
        // unlocked. Release restores the saved speed and syncs the speed view with speed*10: 1.5
        // becomes 15.
        videoView!!.setOnGestureLongTouchListener { isSupport, isTouchDown, isEnd ->
            if (isTouchDown) {
                beforeTouchSpeed = videoView!!.speed
                if (beforeTouchSpeed < 2 && videoView!!.isPlaying && !mediaController!!.isLocked) {
                    videoView!!.speed = 2f
                    touchSpeedLayout!!.show()
                }
            } else {
                videoView!!.speed = beforeTouchSpeed
                mediaController!!.initSpeedView((beforeTouchSpeed * 10).toInt())
                touchSpeedLayout!!.hide()
            }
        }
        // Assumes activeVideo is set. Nothing happens when getNextVideo finds no later playable
        // item.
        mediaController?.setNextLis {
            val curCatalog = CatalogAdapter.activeVideo
            val nextVideo = getNextVideo(curCatalog!!)
            nextVideo?.let {
                catalogFragment.startPlay(it)
            }
        }

        flowPlayButton!!.setOnClickListener(flowButtonOnClickListener)

        cancelFlowPlayButton!!.setOnClickListener {
            flowPlayLayout!!.visibility = View.GONE
            videoView!!.start()
        }

        // Collect success sets isCollection to 1 and un-collect sets it to 2. updateBottomView
        // shows the collected state only for 1.
        productViewModel.collectProContentLiveData.observe(this) {
            collectIng = false
            if (CatalogAdapter.activeVideo != null) {
                CatalogAdapter.activeVideo!!.isCollection = 1
                updateBottomView()
            }
            ToastUtil.showToastShort("收藏成功")
        }

        productViewModel.delCollectProContentLiveData.observe(this) {
            collectIng = false
            if (CatalogAdapter.activeVideo != null) {
                CatalogAdapter.activeVideo!!.isCollection = 2
                updateBottomView()
            }
            ToastUtil.showToastShort("取消成功")
        }

        // A failed collect or un-collect reports "collectProContent" and also ends the request.
        productViewModel.errorLiveData.observe(this) {
            if (it == "collectProContent") collectIng = false
        }

        // The refreshed detail replaces the companion bean. A label ID list that contains "41"
        // marks an entrance exam, and such products leave this screen for the detail page.
        // Otherwise the price, purchase and validity fields are copied into the fragment's bean,
        // which initDatas set to mProductDetailBean.
        productViewModel.productDetailLiveData.observe(this) {
            if (it != null) {
                productDetailBean = it
                val tagIds = productDetailBean?.labelIDs?.split(",")
                productDetailBean?.isEntranceExam = tagIds?.contains("41") == true
                if (it.isEntranceExam) {
                    ProductDetailActivity.start(mThis, it.prodID, false)
                    finish()
                } else {
                    val b = catalogFragment.productDetailBean!!
                    b.price = it.price
                    b.realPrice = it.realPrice
                    b.hasGift = it.hasGift
                    b.hbfq = it.hbfq
                    b.hbfqNumsInSeller = it.hbfqNumsInSeller
                    b.hbfqPrice = it.hbfqPrice
                    b.isBindQQ = it.isBindQQ
                    b.isBuy = it.isBuy
                    b.myIsBuy = b.isBuy
                    b.isExclusiveProd = it.isExclusiveProd
                    b.isFaceProd = it.isFaceProd
                    b.prodAttr = it.prodAttr
                    b.prodType = it.prodType
                    b.validBeginTime = it.validBeginTime
                    b.validDays = it.validDays
                    b.validEndTime = it.validEndTime
                    b.validType = it.validType
                }
            }
        }
    }

    private fun initPlayErrorView() {
        // Retry replays with the last stored play arguments.
        playErrorView!!.setRetryPlayListener { play(vid, bitrate, true, isMustFromLocal) }
    }

    /**
     * The arguments are stored before any early return, so retry and the mobile-data prompt replay
     * the latest request. An empty vid stops here. On mobile data without permission, playback
     * continues only from a local copy. Otherwise the prompt is shown, without its cancel button,
     * and nothing plays.
     */
    fun play(aVid:String?, bitrate: Int, startNow: Boolean, isMustFromLocal: Boolean) {
        this.vid = aVid
        playErrorView?.hide()
        this.bitrate = bitrate
        this.isMustFromLocal = isMustFromLocal
        if (TextUtils.isEmpty(vid)) {
            return
        }

        // On a mobile network without permission, only local files may play
        if (networkDetection!!.isMobileType && !networkDetection!!.isAllowMobile) {
            if (fileType == 0) {
                // The empty branch means a local copy exists for the requested bitrate, or for any
                // bitrate when bitrate is 0, so execution falls through to play it.
                if (bitrate != 0 && PolyvVideoUtil.validateLocalVideo(vid!!, bitrate).hasLocalVideo()
                        || bitrate == 0 && PolyvVideoUtil.validateLocalVideo(vid!!).hasLocalVideo()) {
                } else {
                    flowPlayButton!!.setOnClickListener(flowButtonOnClickListener)
                    flowPlayLayout!!.visibility = View.VISIBLE
                    cancelFlowPlayButton!!.visibility = View.GONE
                    return
                }
            } else {
                // Audio mode also accepts a local MP3 in place of a local video.
                if (bitrate != 0 && PolyvVideoUtil.validateMP3Audio(vid, bitrate) != null
                        || bitrate != 0 && PolyvVideoUtil.validateLocalVideo(vid!!, bitrate).hasLocalVideo()
                        || bitrate == 0 && PolyvVideoUtil.validateMP3Audio(vid)!!.size() != 0
                        || bitrate == 0 && PolyvVideoUtil.validateLocalVideo(vid!!).hasLocalVideo()) {
                } else {
                    flowPlayButton!!.setOnClickListener(flowButtonOnClickListener)
                    flowPlayLayout!!.visibility = View.VISIBLE
                    cancelFlowPlayButton!!.visibility = View.GONE
                    return
                }
            }
        }
        // The previous video is released and the controller, loading, preview, progress and cover
        // views are reset before the new vid is set.
        videoView!!.release()
        mediaController!!.hide()
        mediaController!!.resetView()
        loadingLayout!!.visibility = View.GONE
        firstStartView!!.hide()
        progressView!!.resetMaxValue()
        audioSourceCoverView!!.hide()
        if (fileType == 0) {
            videoView!!.setPriorityMode("video")
        } else if (1 == fileType) {
            videoView!!.setPriorityMode("audio")
        }
        // When startNow is false, the preview view is shown and its callback sets the vid, so
        // nothing loads until the user starts it.
        if (startNow) {
            videoView!!.setVid(vid!!, bitrate, isMustFromLocal)
        } else {
            firstStartView!!.setCallback { videoView!!.setVid(vid!!, bitrate, isMustFromLocal) }
            firstStartView!!.show(vid)
        }
        if ("video" == videoView!!.priorityMode) {
            coverView!!.hide()
        }
        if (videoView!!.volume < 20) {
            ToastUtil.showToastShort("音量较小，可能听不见哦...")
        }
    }



    /**
     * Scans the package's videos, or for other types the datas list, in catalog order. It flags
     * canPlay at the entry whose videoID matches the current one, then returns the first entry
     * from there on that is a bought, non-live video and not equal to curCatalog. With [v1, v2 not
     * bought, v3] and v1 current, it returns v3, and the search carries on across groups. It
     * returns null when nothing qualifies or there is no catalog.
     */
    fun getNextVideo(curCatalog: CatalogBean): CatalogBean? {
        var videos = if (mProductDetailBean!!.data_prodType == "package") {
            catalogFragment.catalogPkgBean?.videos
        } else {
            catalogFragment.catalogPkgBean?.datas
        }
        if (videos != null) {
            var canPlay = false
            for (pvideo in videos) {
                for (video in pvideo.list) {
                    if (video.videoID == curCatalog.videoID) {
                        canPlay = true
                    }
                    if (canPlay && video.type == "视频" && video != curCatalog && video.isBuy == "1" && video.isLive != 1) {
                        return video
                    }
                }
            }
        }
        return null
    }

    /**
     * Resolves lastItem against the catalog. A match by prodContentID fills the active slot for
     * its type and copies the catalog's live flag to lastItem. Without a match, a slot is built
     * from lastItem's fields. netUpdate marks a freshly loaded catalog. In that case an unmatched
     * previous video is cleared and paused, and an unmatched video lastItem is dropped. When
     * lastItem is null, a live item that is in progress becomes active.
     */
    private fun updateStudyItem(netUpdate: Boolean = false) {
            catalogFragment.lastItem = lastItem
            var videos: ArrayList<CatalogGroupBean>? = null
            var curVideo: CatalogBean? = null
            var liveVideo: CatalogBean? = null
            if (catalogFragment.catalogPkgBean != null) {
                videos = if (mProductDetailBean!!.data_prodType == "package") {
                    catalogFragment.catalogPkgBean!!.videos
                } else {
                    catalogFragment.catalogPkgBean!!.datas
                }
                if (videos != null) {
                    for (pvideo in videos) {
                        for (video in pvideo.list) {
                            // The scan stops at the match, so only live items before it can become
                            // liveVideo. A later one wins over an earlier one.
                            if (video.isLive == 1 && video.livingStatus?.equals("直播中") == true) {
                                liveVideo = video
                            }
                            if (video.videoID == lastItem?.prodContentID) {
                                curVideo = video
                                break
                            }
                        }
                        if (curVideo != null) {
                            break
                        }
                    }
                }
            }
            val item = lastItem
            if (item != null) {
                if (curVideo != null) {
                    when (item.prodContentType) {
                        "视频" -> {
                            CatalogAdapter.activeVideo = curVideo
                            lastItem!!.isLiving = curVideo.isLive
                        }
                        "资料" -> CatalogAdapter.activeDoc = curVideo
                        "试卷" -> CatalogAdapter.activePaper = curVideo
                    }
                } else {
                    // Reached only when lastItem was not found in the freshly loaded catalog.
                    if (netUpdate) {
                        if (CatalogAdapter.activeVideo != null) {
                            CatalogAdapter.activeVideo = null
                            pauseVideo()
                            if (lastItem?.prodContentType == "视频") {
                                lastItem = null
                                return
                            }
                        } else if (liveVideo != null) {
                            CatalogAdapter.activeVideo = liveVideo
                        }
                    }
                    when (lastItem!!.prodContentType) {
                        "视频" -> {
                            CatalogAdapter.activeVideo = CatalogBean()
                            CatalogAdapter.activeVideo!!.type = "视频"
                            CatalogAdapter.activeVideo!!.videoID = lastItem!!.prodContentID
                            CatalogAdapter.activeVideo!!.videoIDV2 = lastItem!!.prodContentID
                            CatalogAdapter.activeVideo!!.videoName = lastItem!!.prodContentName
                            CatalogAdapter.activeVideo!!.isLive = lastItem!!.isLiving
                        }
                        "资料" -> {
                            CatalogAdapter.activeDoc = CatalogBean()
                            CatalogAdapter.activeDoc!!.type = "资料"
                            CatalogAdapter.activeDoc!!.docID = lastItem!!.prodContentID
                            CatalogAdapter.activeDoc!!.docAlias = lastItem!!.prodContentName
                        }
                        "试卷" -> {
                            CatalogAdapter.activePaper = CatalogBean()
                            CatalogAdapter.activePaper!!.type = "试卷"
                            CatalogAdapter.activePaper!!.paperID = lastItem!!.prodContentID
                            CatalogAdapter.activePaper!!.paperName = lastItem!!.prodContentName
                        }
                    }
                }
        } else if (liveVideo != null){
            CatalogAdapter.activeVideo = liveVideo
        }
    }

    /**
     * Resumes the player only when it was playing at onStop and the screen is not in
     * picture-in-picture. The controller is resumed in every case.
     */
    override fun onResume() {
        super.onResume()
        if (!isInPipMode() && !isBackgroundPlay && isPlay) {
            videoView!!.onActivityResume()
        }
        mediaController!!.resume()
    }

    override fun onStop() {
        super.onStop()
        mediaController?.pause()
        if (!isInPipMode() && !isBackgroundPlay && videoView != null) {
            isPlay = videoView!!.onActivityStop()
        }
    }

    /**
     * Picture-in-picture exists only from API 26, so older devices report false.
     */
    private fun isInPipMode(): Boolean {
        return if (Build.VERSION.SDK_INT < 26) {
            false
        } else isInPictureInPictureMode
    }

    /**
     * Opens a session at the current time. Clearing the status lets recordVideoFlow apply its
     * default unless completion sets one.
     */
    private fun startTimer() {
        reqBean.startTime = TimeUtil.getyMdHmsFormatStr(System.currentTimeMillis())
        reqBean.studyStatus = ""
    }

    private fun stopTimer() {
    }

    /**
     * Clearing the companion beans makes a later onCreate that was not launched through start
     * finish at once. Removing the handler's messages drops a pending auto-play. The adapter's
     * active slots are cleared, and getProdDetail is reset so the next launch does not force a
     * refresh.
     */
    override fun onDestroy() {
        super.onDestroy()
        productDetailBean = null
        catalogPkgBean = null
        mHandler.removeCallbacksAndMessages(null)
        CatalogAdapter.activeDoc = null
        CatalogAdapter.activePaper = null
        CatalogAdapter.activeVideo = null
        if (videoView != null) {
            videoView!!.destroy()
        }
        if (firstStartView != null) {
            firstStartView!!.hide()
        }
        if (coverView != null) {
            coverView!!.hide()
        }
        if (mediaController != null) {
            mediaController!!.disable()
        }
        if (networkDetection != null) {
            networkDetection!!.destroy()
        }
        stopTimer()
        cancelLiveTimer()
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver)
        }
        getProdDetail = false
    }

    /**
     * In full screen, back returns to the small screen and is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && mediaController != null && mediaController!!.isFullScreen) {
            mediaController!!.changeToSmallScreen()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The titlebar is hidden in landscape and shown in portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isFinishing) {
            return
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titlebar.visibility = View.GONE
        } else {
            titlebar.visibility = View.VISIBLE
        }
    }

    /**
     * Every action needs an active video and returns silently without one. Collect sends whether
     * the item is currently collected (isCollection == 1). collectIng drops taps while a request
     * is pending.
     */
    override fun onClick(v: View) {
        val activeVideo = CatalogAdapter.activeVideo ?: return
        if (v == ll_collect) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (!collectIng) {
                    collectIng = true
                    productViewModel.collectProContent(mProductDetailBean!!.prodID, activeVideo.type,
                            activeVideo.videoID, activeVideo.isCollection == 1)
                }
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        } else if (v == ll_appraise) {
            AppraiseActivity.start(mThis, mProductDetailBean!!.prodID, activeVideo)
        } else if (v == findViewById<ImageView>(R.id.iv_large_play)) {
            findViewById<ImageView>(R.id.iv_large_play).visibility = View.GONE
            mediaController?.playOrPause()
        } else if (v == findViewById<WeightRelativeLayout>(R.id.rl_live_status)) {
            // The live room opens at once while the live is in progress. Before the start it opens
            // once begin − now is under 300000 ms: 240000 ms ahead opens it. After the end it
            // opens only within 1200000 ms (20 minutes).
            if (activeVideo.livingStatus?.equals("直播中") == true) {
                //去观看直播
                VideoLiveActivity.start(mThis, CatalogAdapter.activeVideo!!, productDetailBean!!)
            } else if (activeVideo.livingStatus?.equals("未开始") == true) {
                val liveBeginTime = TimeUtil.date2TimeStamp(activeVideo.beginTime, "yyyy-MM-dd HH:mm:ss")
                val currentTimeMillis = System.currentTimeMillis()
                if (liveBeginTime - currentTimeMillis < 5 * 60 * 1000) {
                    VideoLiveActivity.start(mThis, CatalogAdapter.activeVideo!!, productDetailBean!!)
                }
            } else {
                //直播已结束
                val liveEndTime = TimeUtil.date2TimeStamp(activeVideo.endTime, "yyyy-MM-dd HH:mm:ss")
                if (System.currentTimeMillis() - liveEndTime < 20 * 60 * 1000) {
                    VideoLiveActivity.start(mThis, CatalogAdapter.activeVideo!!, productDetailBean!!)
                }
            }

        }
    }

    /**
     * The bottom bar shows only while the player is visible and the fragment has no tab strip or
     * is showing its video tab. The trial cap and the next-button state are reapplied here,
     * because catalog refreshes can change isBuy.
     */
    private fun updateBottomView() {
        if (videoLayout!!.visibility == View.VISIBLE &&
                (catalogFragment.psts == null || catalogFragment.isShowVideo())) {
            enableFastClick = true
            ll_bottom!!.visibility = View.VISIBLE
            if (CatalogAdapter.activeVideo != null) {
                if (!(CatalogAdapter.activeVideo!!.isBuy == "1" || CatalogAdapter.activeVideo!!.allowExpSecond <= 0)) {
                    mediaController?.setMaxPlayMillis(CatalogAdapter.activeVideo!!.allowExpSecond * 1000)
                } else {
                    mediaController?.setMaxPlayMillis(0)
                }
                mediaController?.setHasNextVideo(getNextVideo(CatalogAdapter.activeVideo!!) != null)
            }
        } else {
            enableFastClick = false
            ll_bottom!!.visibility = View.GONE
        }
        //显示状态
        if (CatalogAdapter.activeVideo?.isCollection == 1) {
            findViewById<TextView>(R.id.tv_collect).setText("已收藏")
            findViewById<TextView>(R.id.tv_collect).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_collected, 0, 0, 0)
            findViewById<TextView>(R.id.tv_collect).setTextColor(resources.getColor(R.color.color_yellow))
        } else {
            findViewById<TextView>(R.id.tv_collect).setText("收藏")
            findViewById<TextView>(R.id.tv_collect).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_collect, 0, 0, 0)
            findViewById<TextView>(R.id.tv_collect).setTextColor(resources.getColor(R.color.gray3))
        }
        if (CatalogAdapter.activeVideo?.isAppraise == 1) {
            findViewById<TextView>(R.id.tv_appraise).setText("已评价")
        } else {
            findViewById<TextView>(R.id.tv_appraise).setText("评价")
        }
    }

    /**
     * Toggles only when the video is playing, so a paused player is never started. Screen capture
     * is turned back on after the player is hidden.
     */
    fun pauseVideo() {
        if (videoView!!.isPlaying) {
            mediaController?.playOrPause()
        }
        findViewById<ImageView>(R.id.iv_large_play).visibility = View.GONE
        videoLayout!!.visibility = View.GONE
        videoView!!.disableScreenCAP(this, false)
    }

    /**
     * Reports the open session, if any. The period is in whole seconds between the formatted start
     * and end times. A period under 3 s returns with startTime kept, so that time joins the next
     * report. startTime is cleared after the report, so a second call without a new onPlay sends
     * nothing. Example: 10:00:00 to 10:05:30 sends 330, with the anchor at the current position in
     * seconds.
     */
    private fun recordVideoFlow() {
        if (StringUtil.isEmpty(reqBean.startTime)) return
        reqBean.endTime = TimeUtil.getyMdHmsFormatStr(System.currentTimeMillis())
        val startTime = TimeUtil.date2TimeStamp(reqBean.startTime, "yyyy-MM-dd HH:mm:ss")
        val endTime = TimeUtil.date2TimeStamp(reqBean.endTime, "yyyy-MM-dd HH:mm:ss")
        reqBean.period = ((endTime - startTime) / 1000).toInt()
        if (reqBean.period < 3) return
        if (StringUtil.isEmpty(reqBean.studyStatus)) {
            reqBean.studyStatus = "正在学习"
        }
        reqBean.videoAnchor = videoView!!.currentPosition / 1000
        publicViewModel.recordStudyVideoFlow(reqBean)
        reqBean.startTime = ""
        var time = videoView!!.duration / 1000
        var period = reqBean.period
        var videoAchor = reqBean.videoAnchor
        publicViewModel.saveUserVideoRecord(reqBean.prodID, reqBean.videoID, time.toString(),
                period.toString(), videoAchor.toString())
    }



    /**
     * While the video is playing, the first press only shows a toast. A second press within 2000
     * ms reports the session, posts update_study_flow and exits. When nothing is playing, one
     * press exits.
     */
    override fun onBackPressed() {
        val mNowTime = System.currentTimeMillis()
        if (videoView!!.isPlaying && mNowTime - mLastClickBackTime > 2000) {
            mLastClickBackTime = mNowTime
            ToastUtil.showToastShort("再次一次退出")
        } else {
            recordVideoFlow()
            EventBus.getDefault().post(EventEntity("update_study_flow", null))
            super.onBackPressed()
        }
    }

    /**
     * Any running timer is cancelled first. The new one updates the countdown each second and,
     * when it finishes, marks the item live and redraws the panel.
     */
    private fun startLiveTimer(time: Long) {
        if (liveTimer != null) {
            liveTimer!!.cancel()
        }
        liveTimer = object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                CatalogAdapter.activeVideo?.livingStatus = "直播中"
                updateLiveView()
            }

            override fun onTick(millisUntilFinished: Long) {
                updateLiveText()
            }
        }
        liveTimer!!.start()
    }

    private fun cancelLiveTimer() {
        if (liveTimer != null) {
            liveTimer!!.cancel()
        }
        liveTimer = null
    }

    /**
     * Cancelling first keeps at most one countdown running. The panel shows only for live items
     * with a non-empty status. A not-started item whose current time lies between begin and end is
     * corrected to in progress. A not-started item with a future begin gets a countdown. An ended
     * item gets a replay note chosen by allowExp.
     */
    fun updateLiveView() {
        cancelLiveTimer()
        if (CatalogAdapter.activeVideo?.isLive == 1 && CatalogAdapter.activeVideo?.livingStatus?.length ?: 0 > 0) {
            val activeVideo = CatalogAdapter.activeVideo!!
            val bTime = TimeUtil.date2TimeStamp(activeVideo.beginTime, "yyyy-MM-dd HH:mm:ss")
            val eTime = TimeUtil.date2TimeStamp(activeVideo.endTime, "yyyy-MM-dd HH:mm:ss")
            val currentTime = System.currentTimeMillis()
            if (eTime >= currentTime && bTime < currentTime && activeVideo.livingStatus == "未开始") {
                activeVideo.livingStatus = "直播中"
            }
            findViewById<WeightRelativeLayout>(R.id.rl_live_status).visibility = View.VISIBLE
            ImgLoader.display(this, productDetailBean?.logo, findViewById<ImageView>(R.id.iv_logo))

            if ("直播中" != activeVideo.livingStatus) {
                findViewById<LinearLayout>(R.id.ll_live_wait).visibility = View.VISIBLE
                if ("未开始" == activeVideo.livingStatus) {
                    updateLiveText()
                    if (bTime > currentTime) {
                        val time = bTime - currentTime
                        startLiveTimer(time)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_left_time).text = "直播已结束"
                    if (activeVideo.allowExp == 1) {
                        findViewById<TextView>(R.id.tv_live_desc).text = "请于直播结束后24小时观看回放！"
                    } else {
                        findViewById<TextView>(R.id.tv_live_desc).text = "该直播不支持观看回放！"
                    }

                }
            } else {
                findViewById<LinearLayout>(R.id.ll_live_wait).visibility = View.GONE
            }
            if ("直播中" == activeVideo.livingStatus) {
                findViewById<ConstraintLayout>(R.id.cl_living).visibility = View.VISIBLE
                AppUtil.showLivingImg(findViewById<ImageView>(R.id.iv_live))
                findViewById<TextView>(R.id.tv_live_count).text = "学习次数:" + activeVideo.liveViewings
            } else {
                findViewById<ConstraintLayout>(R.id.cl_living).visibility = View.GONE
            }
        } else {
            findViewById<WeightRelativeLayout>(R.id.rl_live_status).visibility = View.GONE
        }
    }

    /**
     * The day and hour parts appear only when above zero. 1 day 2 h 3 min 4 s gives "1天2小时3分4秒",
     * while 5 min 6 s gives "5分6秒". Once the start is under 5 minutes away, or has passed, the
     * text offers to enter the room.
     */
    private fun updateLiveText() {
        if (CatalogAdapter.activeVideo?.isLive == 1) {
            val activeVideo = CatalogAdapter.activeVideo!!
            val bTime = TimeUtil.date2TimeStamp(activeVideo.beginTime, "yyyy-MM-dd HH:mm:ss")
            val currentTime = System.currentTimeMillis()
            if (bTime < currentTime) {
                activeVideo.isLive = 1
                findViewById<TextView>(R.id.tv_left_time).text =
                        "开始时间:" + activeVideo.beginTime
            } else {
                val timeInfo = TimeUtil.getTimeInfo(bTime - currentTime)
                val sb = StringBuilder()
                if (timeInfo.day > 0) {
                    sb.append(timeInfo.day)
                    sb.append("天")
                }
                if (timeInfo.hour > 0) {
                    sb.append(timeInfo.hour)
                    sb.append("小时")
                }
                sb.append(timeInfo.minutes).append("分").append(timeInfo.seconds).append("秒")
                findViewById<TextView>(R.id.tv_left_time).text =
                        "距直播还有$sb"
            }
            if (bTime - currentTime < 5 * 60 * 1000) {
                findViewById<TextView>(R.id.tv_live_desc).text = "点击进入直播间"
            } else {
                findViewById<TextView>(R.id.tv_live_desc).text = "直播间暂未开放，请于直播开始前5分钟进入"
            }
        }
    }

    /**
     * Other screens drive refreshes through this handler. "get_prod_catalog" re-resolves the item
     * against the loaded catalog. "appraise_success" marks the active item appraised only when
     * type, ID and product all match. "study_item_update" replaces lastItem with the event value,
     * which may be null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "prod_catalog_tab_select" -> updateBottomView()
            "video_full_portrait" -> {//全屏
                titlebar.visibility = View.GONE
            }
            "video_normal_portrait" -> {//缩小
                titlebar.visibility = View.VISIBLE
            }
            "get_prod_catalog" -> {
                updateStudyItem(true)
                updateBottomView()
                updateLiveView()
                if (findViewById<WeightRelativeLayout>(R.id.rl_live_status).isVisible) {
                    prePlayVideo()
                }
            }
            "appraise_success" -> {
                if (CatalogAdapter.activeVideo == null) return
                val appraiseBean = event.value as ReqAppraiseBean
                if (appraiseBean.targetType == CatalogAdapter.activeVideo!!.type
                        && appraiseBean.targetID == CatalogAdapter.activeVideo!!.videoID
                        && mProductDetailBean!!.prodID == appraiseBean.prodID) {//评论更新
                    CatalogAdapter.activeVideo!!.isAppraise = 1
                    findViewById<TextView>(R.id.tv_appraise).text = "已评价"
                }
            }
            "study_item_update" -> {
                lastItem = event.value as StudyItemBean?
                updateStudyItem()
                catalogFragment.updateStudyItem()
                prePlayVideo()
            }
        }
    }

    // 播放视频的耳机事件广播接收
    inner class HeadsetReceiver : BroadcastReceiver() {
        /**
         * A "state" of 0 clears useHeadset and 1 sets it. Other values, or a missing extra, leave
         * it unchanged.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    useHeadset = false
                } else if (1 == intent.getIntExtra("state", 0)) {
                    useHeadset = true
                }
            }
        }
    }
}

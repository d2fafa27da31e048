package com.dallalor.zenratia.ui.study.catalog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.easefun.polyvsdk.player.PolyvPlayerMediaController
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.easefun.polyvsdk.video.PolyvVideoView
import com.google.android.material.appbar.AppBarLayout
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.ui.ai.AiChatBottomActivity
import com.dallalor.zenratia.util.AppUtil

class StudyCatalogActivity : AppBaseActivity() {

    private var prodDetail: ProdDetailEntity? = null

    private var mHeartBeatStatus: String? = null
    private var autoPause = false
    var collectIng = false

    private var iv_video_collect_land: ImageView? = null
    private var iv_video_collect_port: ImageView? = null
    private var iv_set_port: ImageView? = null
    private var iv_set: ImageView? = null
    private var portVideoSettingDialog: Dialog? = null
    private var landVideoSettingDialog: Dialog? = null
    private var mAnimationDrawable: AnimationDrawable? = null
    private var playVideoId: String? = null

    override fun onClick(v: View?) {
        super.onClick(v)
        // Read once so the whole handler works on the same video.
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
            R.id.iv_set_port -> {
                portVideoSettingDialog =
                    VideoSettingDialog(this, prodDetail!!.info)
                portVideoSettingDialog?.show()
                // Drops the reference on dismiss so a fresh dialog is built next time.
                portVideoSettingDialog?.setOnDismissListener { portVideoSettingDialog = null }
            }
            R.id.iv_set -> {
                landVideoSettingDialog =
                    VideoSettingFullRightDialog(this, prodDetail!!.info)
                landVideoSettingDialog?.show()
                landVideoSettingDialog?.setOnDismissListener { landVideoSettingDialog = null }
            }

            R.id.iv_video_collect_land, R.id.iv_video_collect_port -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (curVideo != null && !collectIng) {
                        // Set before the request so repeated taps send nothing while it stays
                        // true; nothing in this method clears it.
                        collectIng = true
                        // isCollect == 1 means already collected, so the tap removes it; any other
                        // value adds it.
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
                val activity = mThis as Activity
                AiChatBottomActivity.start(activity)
            }
        }
    }

    var hasProcessAskTips = false
    lateinit var mHandler: Handler

    var showNewGuideCount = 0

    /**
     * 展示ai聊天入口引导，未展示时再引导目录切换按钮
     */
    fun showNewGuide() {
        // Any failure while showing a guide is swallowed so the screen keeps working.
        try {
            val chatEntry = findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry)
            if (!AppUtil.showAiChatGuideLayout(this, chatEntry)) {
                //ai聊天入口展示失败
                if (showNewGuideCount == 0) { // 只引导一次
                    if (!AppUtil.isFitPadUI()) { //平板设备隐藏目录切换按钮，则不展示引导
                        if (catalogFragment.canShowCatalogGroupFilter()) {
                            // The app-wide handler delays the guide 800 ms; the count rises only
                            // when the callback runs.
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
        // The delayed post may arrive after the activity is finishing.
        if (isFinishing) return
        val page = GuidePage.newInstance()
            .addHighLight(findViewById<TextView>(R.id.tv_catalog_position))
            .setEverywhereCancelable(false)
            .setLayoutRes(R.layout.layout_guide_catalog_position, R.id.tv_i_know)
            .setOnLayoutInflatedListener { view, _ ->
                LogUtil.writeDebug("setOnLayoutInflatedListener")
                val llGuide = view.findViewById<ViewGroup>(R.id.ll_guide_content)
                val layoutParams = llGuide.layoutParams as? ViewGroup.MarginLayoutParams
                //获取按钮位置
                val location = IntArray(2)
                findViewById<TextView>(R.id.tv_catalog_position).getLocationOnScreen(location)
                //获取状态栏高度
                val titleBarH = UIUtil.getStatusBarHeight(mThis)
                // Turns the screen y into an offset below the status bar. For example, a button at
                // y=400px with a 60px bar gives 340, and minus 35dp (105px at density 3) gives a
                // topMargin of 235.
                val margTop = location[1] - titleBarH
                val offsetCount = UIUtil.dp2px(mThis, 35f)
                layoutParams?.topMargin = margTop - offsetCount //向上偏移35dp
                llGuide.requestLayout()
            }
        // With alwaysShow(false) the library remembers this label, so the page appears only once.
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
        // The new flags take effect only after the params are assigned back to the view.
        lp.scrollFlags = 0 //滚动flag为0，则视为AppBarLayout和内部Scroll控件完全不联动
        findViewById<LinearLayout>(R.id.ll_logo_info).layoutParams = lp // 重新设置
        catalogFragment.gotoTop()
        if (!PolyvScreenUtils.isLandscape(mThis)) {
            //竖屏状态
            if (isRevert) {
                // The app-wide handler can fire after this screen closes, hence the isFinishing
                // check. In landscape the flags stay 0.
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
        val lp = findViewById<LinearLayout>(R.id.ll_logo_info).layoutParams as AppBarLayout.LayoutParams

        // The header scrolls away with the content and stops once collapsed.
        lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        findViewById<LinearLayout>(R.id.ll_logo_info).layoutParams = lp // 重新设置
    }

    fun updateVideoView() {
        // Fast clicks are enabled only while the video container is visible.
        enableFastClick = findViewById<LinearLayout>(R.id.video_layout_container)!!.visibility == View.VISIBLE
        if (enableFastClick) {
            if (prodDetail?.info?.problemStatus == 1) {
                findViewById<TextView>(R.id.tv_video_ask_teacher).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_video_ask_teacher).visibility = View.GONE
            }
            findViewById<TitleBar>(R.id.titlebar).tv_right.visibility = View.GONE
        }

        if (findViewById<LinearLayout>(R.id.video_layout_container)!!.visibility == View.VISIBLE && catalogFragment.isShowVideo()) {
            activeVideo?.let { courseTvProdChapter ->
                if (courseTvProdChapter.isBuy == 1) {
                    // Bought videos and videos with no positive trial time both get 0.
                    findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setMaxPlayMillis(0)
                } else {
                    //加入试听期时间
                    if (courseTvProdChapter.allowExpSecond > 0) {
                        // Converts trial seconds to milliseconds, for example 180 s gives 180000
                        // ms.
                        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setMaxPlayMillis(courseTvProdChapter.allowExpSecond * 1000)
                    } else {
                        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setMaxPlayMillis(0)
                    }
                }
                findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.setHasNextVideo(getNextVideo(courseTvProdChapter) != null)
            }

            // Runs at most once per activity instance.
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

        // When no video is active, the uncollected icon is shown.
        if (1 == activeVideo?.isCollect) {
            iv_video_collect_land?.setImageResource(R.drawable.icon_prod_collected)
            iv_video_collect_port?.setImageResource(R.drawable.icon_prod_collected)
        } else {
            iv_video_collect_port?.setImageResource(R.drawable.icon_prod_collect_white)
            iv_video_collect_land?.setImageResource(R.drawable.icon_prod_collect_white)
        }

    }

    fun autoPauseVideo() {
        // playOrPause() toggles, so it is called only while playing; otherwise it would start
        // playback.
        if (findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.isPlaying) {
            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.playOrPause()
            // Records whether this call was the one that paused playback.
            autoPause = true
        } else {
            autoPause = false
        }
    }

    fun pauseVideo() {
        if (findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.isPlaying) {
            findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)?.playOrPause()
        }

        playVideoId = null //清除点播Id
        findViewById<ImageView>(R.id.iv_large_play).visibility = View.GONE
        findViewById<LinearLayout>(R.id.video_layout_container)!!.visibility = View.GONE
        // mHandler is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        mHandler.removeMessages(600)
        findViewById<LinearLayout>(R.id.ll_logo_info).visibility = View.VISIBLE
        findViewById<WeightRelativeLayout>(R.id.video_place).visibility = View.GONE
        // Cleared before notifyAdapterChanged() so the list redraws with no active item.
        activeVideo = null
        catalogFragment.notifyAdapterChanged()
        findViewById<PolyvVideoView>(R.id.polyv_video_view)!!.disableScreenCAP(this, false)
        // Sends "1" once and then flips to "0", so repeated pauses do not resend the status.
        if ("1" == mHeartBeatStatus) {
            GlobalScopeNetManager.updateStudyStatus("1")
            mHeartBeatStatus = "0"
        }

    }

    companion object {
        /**
         * Held in the companion object, so every instance of this activity shares one active
         * video, and it outlives a recreated activity; pauseVideo() resets it to null.
         */
        private var activeVideo: CatalogContentBean? = null
    }
}

package com.dallalor.zenratia.ui.study.catalog

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.ftd.livepermissions.LivePermissions
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.PagerSlidingCenterTabEndLabelStrip
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.data.getChatAI
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.util.AppUtil

class StudyCatalogActivity : AppBaseActivity() {

    lateinit var mHandler: Handler

    lateinit var mHeartBeatStatus: String
    var catalogLayout: Int = 0

    private var isVideoFullScreen = false

    private var fromDetail = false

    private var portVideoSettingDialog: Dialog? = null

    private var landVideoSettingDialog: Dialog? = null

    companion object {
        val WHAT_PLAY_PROGRESS = 1000
        val WHAT_PLAY_RECORD = 1001
        val WHAT_AUTO_PLAY_NEXT = 1002
        val WHAT_AUTO_PLAY_LOOP = 1003
        /**
         * 5 * 60 = 300.
         */
        val RECORD_TIME = 5L * 60L
        /**
         * Held in the companion object, so it is shared by every instance of this activity.
         */
        var activeVideo: CatalogContentBean? = null

        fun start(context: Context, fromDetail: Boolean, prodInfo: ProdStudyInfo) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (prodInfo.videoID?.isNotEmpty() == true) {
                    HlsApp.getInstance().studyFlowChange = true
                    prodInfo.videoID?.let {
                        // A video ID of the form "a-b" is split into its two parts and opened as
                        // live playback instead of this screen; the return skips the catalog
                        // entirely. An ID with a dash but one part, such as "a-", falls through to
                        // the normal launch.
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
                // Permissions are asked only when some are missing and neither phone state nor
                // storage is marked as forbidden; in every other case the launch goes straight on.
                val perArr = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                )
                // The permission dialog needs an AppCompatActivity to observe the request; any
                // other context skips the prompt and launches directly.
                val activity = context as? AppCompatActivity
                activity?.let {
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
                                        // The observer launches the catalog on any result, so a
                                        // denial still opens the screen.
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
         * Every branch of start() that does not return early ends here, so the catalog opens
         * whether the permissions were granted, refused or never asked for.
         */
        private fun innerStart(context: Context, fromDetail: Boolean, prodInfo: ProdStudyInfo) {
            //将画中画关闭
            AppUtil.finishPicInPic()
            val intent = Intent(context, StudyCatalogActivity::class.java)
                .apply {
                    putExtra("arg", prodInfo)
                    putExtra("arg1", fromDetail)
                    // Starting an activity from a non-Activity context requires a new task,
                    // otherwise the platform throws.
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
            context.startActivity(intent)
        }
    }

    private fun reLayout() {
        if (AppUtil.isFitPadUI()) {
            val manager = supportFragmentManager
            if (PolyvScreenUtils.isLandscape(mThis)) {
                findViewById<View>(R.id.view_left_cover).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_catalog_container).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_catalog_tabs).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_right).visibility = View.VISIBLE

                gotoTop()

                // catalogLayout records which container holds catalogFragment: 0 none, 1 the
                // portrait container, 2 the right-hand pad container. The fragment must be removed
                // from one before it is added to the other, because the same instance cannot be
                // added twice.
                if (catalogLayout == 1) {
                    manager.beginTransaction().remove(catalogFragment)
                        .commitNowAllowingStateLoss()
                    manager.executePendingTransactions()
                }

                // The guard keeps repeated landscape changes from adding the fragment again.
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
                    // Keeps the player at 16:9 of the left pane, for example a width of 1080 gives
                    // 1080 * 9 / 16 = 607 after integer division.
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
            // Full screen hides the title bar, status bar and navigation bar; leaving it restores
            // the decor.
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
            // With exactly one tab the strips are hidden and a single text shows the tab name
            // followed by its label; labels must be non-null with at least one entry or this
            // throws.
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
                // Color and size spans cover only the label part, for example tab "章节" with label
                // "(3)" spans indices 2 to 5.
                val start = tabs[0].length
                val end = ssb.length
                val color = ForegroundColorSpan(HlsApp.getMainColor())
                ssb.setSpan(color, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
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

    private fun setTabsView(
        psts: PagerSlidingCenterTabEndLabelStrip,
        tabs: ArrayList<String>,
        labels: ArrayList<String?>
    ) {
        psts.setOnTabChangedListener { position ->
            catalogFragment.updateTab(position)
            catalogFragment.hideCatalogGroupFilter()
            showNewGuide()
            // Both strips are synced to the new position after 100 ms, so the portrait and
            // horizontal strip show the same tab.
            HlsApp.getInstance().mHandler?.postDelayed({
                checkTabs(position)
            }, 100)
            true
        }
        psts.setTabs(tabs)
        psts.setLabels(labels)
    }

    private fun updateTabsState(psts: PagerSlidingCenterTabEndLabelStrip, position: Int) {
        // Redraws only on a real change, so syncing the strip that raised the event does nothing.
        if (psts.currentPosition != position) {
            psts.currentPosition = position
            psts.updateState()
        }
    }

    fun checkTabs(position: Int) {
        findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog).let {
            updateTabsState(it, position)
        }

        findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_study_catalog_h).let {
            updateTabsState(it, position)
        }
    }

    fun updateAiChatView() {
        // When the AI chat entry is disabled, its visibility is left untouched.
        if (getChatAI()) {
            //判断是否是沉浸式模式
            if (isVideoFullScreen) {
                findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).visibility = View.GONE
            } else {
                findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).visibility = View.VISIBLE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A finishing activity skips relayout so no fragment transactions run during teardown.
        if (isFinishing) {
            return
        }
        if (AppUtil.isFitPadUI()) {
            reLayout()
        } else {
            // On phones landscape always means full-screen video and portrait always leaves it;
            // only pads get the split layout from reLayout().
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                findViewById<TitleBar>(R.id.titlebar).visibility = View.GONE
                isVideoFullScreen = true
            } else {
                findViewById<TitleBar>(R.id.titlebar).visibility = View.VISIBLE
                isVideoFullScreen = false
            }
        }
        // Both setting dialogs are dismissed on every configuration change, so neither survives a
        // rotation.
        portVideoSettingDialog?.dismiss()
        landVideoSettingDialog?.dismiss()

        updateAiChatView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_study_catalog
    }

    inner class HeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing "state" extra is ignored; 0 means unplugged, 1 plugged, and any other
            // value leaves useHeadset unchanged.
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

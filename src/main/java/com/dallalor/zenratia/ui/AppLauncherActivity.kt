/*
 * Runs the launch screen: it checks the install signature, asks for protocol consent, loads index
 * data, then sends the user to area selection, the new-user guide, a countdown advert or the main
 * screen. onCreate either shows a blocking signature dialog or calls initStart, and every path out
 * of initStart reaches reqPermission and initNetData. tryNextPage runs when NetDataManager.areas
 * is non-empty, either right after loading or when the "init_data_complete" event arrives.
 * nextPage runs its routing once, and mHandler's timer messages drive the advert countdown until
 * onDestroy clears them.
 */
package com.dallalor.zenratia.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.easefun.polyv.livecloudclass.modules.media.floating.PLVLCFloatingWindow
import com.dallalor.core.CoreConfig
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.BannerBean
import com.dallalor.zenratia.bean.ThemeInfoBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.guide.NewUserGuideActivity
import com.dallalor.zenratia.ui.main.HomeAreaSelectActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.protocol.NewStartProtocolDialog
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AppLauncherActivity : AppBaseActivity() {
    /**
     * The handler decrements before displaying, so from 3 the label reads 3, 2, 1, 0 one second
     * apart, and the tick that reaches -1 calls gotoMain.
     */
    var advertCount = 3//广告倒计时
    /**
     * Set by nextPage so that a second call, from the cached-data path and the event path
     * together, does nothing.
     */
    var isGotoNextPage = false //是否进入下一页
    /**
     * When true, nextPage skips the advert and guide routing and only forwards the intent data.
     */
    var isLaunchByFloatingWindow = false
    /**
     * Built by initStart only when a valid advert exists; non-null shortens the start delay, shows
     * the advert view and keeps the activity alive for the countdown.
     */
    var adBanner: BannerBean? = null
    val MSG_WHAT_TIMER = 1 //计时
    override fun getLayoutResId(): Int = R.layout.activity_app_launcher

    override fun bindEvent() {
        super.bindEvent()
        findViewById<ImageView>(R.id.iv_advert).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close_advert).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // mHandler is lateinit and only set here, so onDestroy relies on initData having run.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_WHAT_TIMER) {
                    advertCount--
                    if (advertCount >= 0) {
                        findViewById<TextView>(R.id.tv_timer).text = advertCount.toString() + "秒"
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMER, 1000)
                    } else {
                        gotoMain()
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the value is the one present when this launch began.
        isLaunchByFloatingWindow = PLVLCFloatingWindow.launchByFloatingWindow
        super.onCreate(savedInstanceState)
        //检测App打包签名是否被串改
        val signSummer = ApplicationUtil.getSignatureMD5(this)
        // Only a non-empty digest that differs from the expected value blocks startup; a null or
        // empty digest falls through to initStart.
        if (signSummer != null && signSummer.isNotEmpty() && "fffff40c36ea55e23745fbc4c84b7146" != signSummer) {
            GlobalScopeNetManager.postLocalErrInfoToServer(ApplicationUtil.getAppName(this) + "安装包签名异常", "打包签名异常")
            IDialog.getInstance().showChooseDialog(mThis, "温馨提示", "本App打包签名不正常，无法运行", true, "退出", "客服") { which ->
                if (which == -1) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        WeChatUtil.openService("https://work.weixin.qq.com/kfid/YOUR_KF_ID")
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                    finish()
                } else {
                    finish()
                }
            }.apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        } else {
            initStart()
        }

    }

    private fun onEmulatorDialogResult(which: Int) {
        if (which == -1) {//联系客服
            if (NetworkUtil.isNetworkAvailable()) {
                // Device info is only reported when the network is available; the activity
                // finishes either way.
                GlobalScopeNetManager.postLocalErrInfoToServer("运行在模拟器：${SystemUtil.getPhoneInfo()}", "模拟器运行")
                WeChatUtil.openService("https://work.weixin.qq.com/kfid/YOUR_KF_ID")
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
            finish()
        } else { //退出
            finish()
        }
    }

    private fun onCropTypeSelected(which: Int) {
        // which is zero-based and stored plus one, so which = 1 saves cropType 2 and sets projID
        // "12"; any other choice sets "28" before startup resumes.
        SharePreferencesUtil.saveInteger("cropType", which + 1)
        if (which + 1 == 2) {
            HlsApp.getInstance().projID = "12"
        } else {
            HlsApp.getInstance().projID = "28"
        }
        initStart()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        when (eventEntity.key) {
            "init_data_complete" -> {//网络数据加载完成
                // An empty or null area list after loading means startup cannot continue, so an
                // error dialog is shown, plus a toast when offline.
                if (NetDataManager.areas?.isNotEmpty() == true) {
                    tryNextPage()
                } else {
                    AppLaunchErrorDialog(mThis).show()
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showNetUnAvailableToast()
                    }
                }
            }
        }
    }

    private fun initStart() {
        //判断用户是否同意过协议
        if (SharePreferencesUtil.getInteger("agree_protocol", 0) > 0) {
            CoreConfig.agree_protocol = 1
            LogUtil.writeDebug("无需协议弹窗")
            // Only the first ad entry is considered, and it needs a non-empty picture list and a
            // valid time window.
            if (!AppUtil.isFitPadUI() && !isLaunchByFloatingWindow) { //平板竖屏时 不启动广告图
                val logoAdInfo = NetDataManager.getThemeBean()?.ad
                val adInfo = if (logoAdInfo?.isNotEmpty() == true) logoAdInfo[0] else null
                if (adInfo?.picUrl?.isNotEmpty() == true && ThemeInfoBean.isValidTime(adInfo)) {
                    adBanner = BannerBean()
                    adBanner?.ID = adInfo.ID
                    adBanner?.adPicUrl = adInfo.picUrl[0].path
                    adBanner?.adLink = adInfo.appPath
                }
            }
            // GlobalScope is not tied to this activity, which is why reqPermission checks
            // isFinishing first; without an advert it waits 1000 ms, with one only 100 ms.
            GlobalScope.launch(Dispatchers.Main) {
                if (adBanner == null) {
                    delay(1000)
                } else {
                    delay(100)
                }
                reqPermission()
            }
            GlobalScopeNetManager.submitStartUpRecord() //提交启动记录
        } else {
            //弹协议弹窗
            GlobalScope.launch(Dispatchers.Main) {
                // The protocol dialog shows at most once per 24 h (86,400,000 ms) of server time;
                // the absolute difference also reopens it if the stored time lies ahead.
                delay(1500)
                if (!isFinishing) {
                    val allowGetPhonePermission = SharePreferencesUtil.getLong("launcherProtocolTime", 0)
                    if (Math.abs(AppUtil.getServerTime() - allowGetPhonePermission) > 24 * 3600 * 1000) {//1天一次
                        SharePreferencesUtil.saveLong("launcherProtocolTime", AppUtil.getServerTime())
                        NewStartProtocolDialog(mThis) {
                            // The dialog callback continues startup only after the user responds.
                            reqPermission()
                            SharePreferencesUtil.saveInteger("showedProtocolDialog", 1)
                        }.show()
                    } else {
                        LogUtil.writeDebug("协议弹窗间隔时间太短")
                        reqPermission()
                    }
                }
            }
        }
    }

    fun reqPermission() {
        if (isFinishing()) {
            return
        }
        try {
            val reqPermissionTime = SharePreferencesUtil.getLong("startPermissionTime", 0)
            if (Math.abs(AppUtil.getServerTime() - reqPermissionTime) > 24 * 3600 * 1000 * 2) {//2天一次
                initNetData()
            } else {
                initNetData()
            }
        } catch (e: Exception) {
            initNetData()
        }
        // Location starts after the data request, on every non-finishing call.
        HlsApp.getInstance().startLocation()
    }

    private fun initNetData() {
        /**
         * 获取网络数据
         */
        NetDataManager.tryGetIndexPageInfo()

        // Cached areas let startup proceed now; otherwise the "init_data_complete" event triggers
        // tryNextPage later.
        if (NetDataManager.areas?.isNotEmpty() == true) {
            tryNextPage()
        }
    }

    private fun nextPage() {
        if (isGotoNextPage) return
        isGotoNextPage = true
        // As task root and not a floating-window launch, the full routing runs; otherwise the
        // intent data is forwarded and the screen closes.
        if (isTaskRoot() && !isLaunchByFloatingWindow) { //是否第一个进入本App
            AppUtil.finishPicInPic()
            GlobalScope.launch(Dispatchers.Main) {
                if (adBanner != null) { //有广告显示
                    findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_advert).visibility = View.VISIBLE
                } else {
                    // Without an advert the logo stays 1.5 s before routing.
                    delay(1500)
                }
                val guideVersion = SharePreferencesUtil.getInteger("guide_version", 0)
                // Pad UI counts the guide as already seen; otherwise guide_version must equal 2.
                if (2 == if (AppUtil.isFitPadUI()) 2 else guideVersion) {
                    val areaId = SharePreferencesUtil.getString("AREAID")
                    // A missing area or "0" sends the user to area selection even when an advert
                    // is ready.
                    if (areaId.isNullOrEmpty() || "0" == areaId) {//引导页已经显示过  需要判断是否选择过年级地址
                        startActivity(Intent(this@AppLauncherActivity, HomeAreaSelectActivity::class.java))
                        finish()
                    } else if (adBanner != null) {
                        findViewById<TextView>(R.id.tv_timer).text = advertCount.toString() + "秒"
                        // The label first shows the full advertCount, then each message lowers it.
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMER, 1000)
                        ImgLoader.displayWithPlaceholder(mThis, adBanner?.adPicUrl, findViewById<ImageView>(R.id.iv_advert), 0)
                    } else {
                        gotoMain()
                    }
                } else { //引导页没显示过
                    // Storing 2 before opening the guide means the next launch skips it.
                    SharePreferencesUtil.saveInteger("guide_version", 2)
                    startActivity(Intent(this@AppLauncherActivity, NewUserGuideActivity::class.java))
                    finish()
                }
                // With an advert the activity stays open so the countdown or a click can finish
                // it.
                if (adBanner == null) {
                    finish()
                }
            }
            // Runs before the coroutine body, which is only scheduled at this point.
            PLVLCFloatingWindow.launchByFloatingWindow = false
        } else {
            gotoUri()
            finish()
        }
    }

    private fun gotoMain() {
        startActivity(Intent(this, MainGroupActivity::class.java))
        gotoUri()
    }

    private fun gotoUri() {
        // Forwards the launching intent's data URI, which may be null.
        AppUtil.launchApp(mThis, intent.data)
    }

    override fun onBackPressed() {
        //启动页屏蔽返回键
    }

    /**
     * 尝试跳转到下一个页面
     */
    private fun tryNextPage() {
        NetDataManager.areas?.apply {
            if (isNotEmpty()) {
                // SDK init runs before navigation whenever the area list is non-empty.
                HlsApp.getInstance().initThirdSdk()
                nextPage()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.iv_advert -> if (adBanner != null) {
                // A tap on an advert without a link is ignored and the countdown keeps running.
                if (adBanner?.adLink != null && adBanner?.adLink?.isNotEmpty() == true) { //无链接 不往下走
                    gotoMain()
                    AppUtil.gotoAdvert(mThis, adBanner?.adLink)
                    GlobalScopeNetManager.clickTheme(adBanner?.ID)
                    finish()
                }
            }

            com.zenratia.A6072114656807.R.id.iv_close_advert -> {
                // Closing the advert skips the remaining countdown.
                gotoMain()
                finish()
            }
        }
    }

    lateinit var mHandler: Handler

    override fun onDestroy() {
        super.onDestroy()
        // Dropping queued timer messages keeps gotoMain from firing after the activity is gone.
        mHandler.removeCallbacksAndMessages(null)
    }
}

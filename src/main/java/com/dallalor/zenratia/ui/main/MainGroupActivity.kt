/*
 * Hosts the five-tab main screen and drives the prompts that follow start-up. initData attaches
 * five fragments to the tab container and blocks the study and class tabs on login and a saved
 * class id. It then may prompt for location and notification permissions. bindEvent observes the
 * ViewModels so that a finished version check leads, 2.5 s later and only when no forced update
 * (update == 1) is stored, to the popup advert list and the pay reminder; the popup result then
 * starts the gift flow. EventBus events on the main thread refresh tabs, banners, theme and WeChat
 * binding, and a stored forced update also suppresses the gift and bind dialogs.
 */
package com.dallalor.zenratia.ui.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.CoreConfig
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.DialogCallBack
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.PhoneBrandUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.TipImageView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.MainTabBean
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.ThemeInfoBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.entity.AppVersionEntity
import com.dallalor.zenratia.entity.UserGiftBean
import com.dallalor.zenratia.push.OppoUtil
import com.dallalor.zenratia.ui.OrderPayTipDialog
import com.dallalor.zenratia.ui.ai.AiChatBottomActivity
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.home.HomeFragment
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.me.MineFragment
import com.dallalor.zenratia.ui.myclass.group.ClassGroupFragment
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.ui.order.confirm.OrderGroupDetailActivity
import com.dallalor.zenratia.ui.product.ProdCenterFragment
import com.dallalor.zenratia.ui.study.index.StudyIndexFragment
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.activity_main_group.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

class MainGroupActivity : AppBaseActivity() {

    /**
     * True once updateTheme has pushed server tab styles into the tabs, so that a later theme
     * without nav items resets the tabs to their defaults only once.
     */
    var isUpdateTab = false

    /**
     * 上次点击返回键的时间
     */
    private var mLastClickBackTime: Long = 0L

    /**
     * 检查过版本
     */
    private var checkVersion: Boolean = false

    /**
     * 当前索引
     */
    var curIndex = 0

    /**
     * 升级对话框
     */
    var updateDialogFragment: UpdateDialogFragment? = null

    /**
     * The layout supplies the views used through synthetic properties below: main_tab_container,
     * the tab_* items, del_user_tip, order_pay_tip, iv_bottom_bg and lav_ai_chat_entry_main.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_main_group
    }

    /**
     * Each ViewModel is created on first use and scoped to this activity, so observers in
     * bindEvent and calls elsewhere share one instance.
     */
    private val publicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    private val productsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    private val loginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * The unpaid order behind the order_pay_tip banner; set when a reminder arrives and cleared
     * when a matching payment-success event comes in, and read by onClick to choose the detail
     * screen.
     */
    var tipOrder: OrderBean? = null

    /**
     * 是否是本次微信登陆
     */
    var isThisWxLogin: Boolean = false

    /**
     * 是否弹出过微信绑定对话框
     */
    var hasShowWechatDialog: Boolean = false

    /**
     * 弹框消息列表
     */
    var msgPopList: ArrayList<MsgPopBean>? = null

    /**
     * Gift details kept from userGiftLiveData only when UserGiftBean.isValidTime accepts them;
     * showUserGiftDialog reads its images.
     */
    var mUserGiftBean: UserGiftBean? = null

    /**
     * When true, a login_success event asks again for the gift status, and a status of isAcquire
     * "2" with details present claims the gift at once instead of showing the dialog.
     */
    var giftDialogLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set ahead of super.onCreate, so the flag is already true while the base class runs its
        // own onCreate.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        if (ThemeHelper.isNightMode()) {
            setStatusBarFullTransparent()
        } else {
            setStatusBarFullBlackText()
        }
        // Applied after either status bar style so the bar stays transparent in both day and night
        // mode.
        window.statusBarColor = Color.TRANSPARENT
        getStatusBarHeight()
    }

    /**
     * Measures the status bar height once and saves it through UIUtil; nothing runs when a
     * positive height is already saved. The work is posted 200 ms later on the app handler so the
     * decor view has been attached.
     */
    fun getStatusBarHeight() {
        if (UIUtil.getMySavedStatusBarHeight() <= 0) {
            HlsApp.instance.mHandler?.postDelayed({
                try {
                    var hStatusBarHeight = 0
                    // Window insets are read only on API 31 and above; below that insets is null
                    // and the height stays 0, which forces the fallback.
                    val insets = if (Build.VERSION.SDK_INT > 30) {
                        window.decorView.rootWindowInsets
                    } else null
                    val insetTop = insets?.systemWindowInsetTop
                    if (insetTop != null) {
                        hStatusBarHeight = insetTop
                    }
                    // A value under 20 px is treated as not measured and replaced by the top of
                    // the visible display frame.
                    if (hStatusBarHeight < 20) {
                        val rectangle = Rect()
                        window.decorView.getWindowVisibleDisplayFrame(rectangle)
                        hStatusBarHeight = rectangle.top
                    }
                    // Only heights above 20 are saved. A result of exactly 20, or a failed read,
                    // saves nothing, so the next call measures again.
                    if (hStatusBarHeight > 20) {
                        UIUtil.saveStatusBarHeight(hStatusBarHeight)
                    }
                } catch (e: Exception) {
                }
            }, 200)
        }
    }


    /**
     * Lets an already running instance switch tabs from a new start() call. The container is reset
     * first, then the tab at the extra "index" is clicked; index 0 or a missing extra (-1) clicks
     * nothing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        main_tab_container.resetState()
        // The "index" extra is the one written by start() in the companion object.
        val index = intent.getIntExtra("index", -1)
        if (index > 0 && index < main_tab_container.childCount) {
            main_tab_container.getChildAt(index).performClick()
            curIndex = index
        }
    }

    /**
     * The order of this list must match the INDEX_* constants and the order of the tab children,
     * because clicks and the "index" extra address tabs by position.
     */
    override fun initData() {
        val mainFragmentList = ArrayList<Class<out Fragment>>() // 存放所有fragment
        mainFragmentList.add(HomeFragment::class.java)
        mainFragmentList.add(ProdCenterFragment::class.java)
        mainFragmentList.add(StudyIndexFragment::class.java)
        mainFragmentList.add(ClassGroupFragment::class.java)
        mainFragmentList.add(MineFragment::class.java)

        //设置数据
        main_tab_container.setUp(
            R.id.fl_fragment_container,
            supportFragmentManager,
            mainFragmentList
        )
        main_tab_container.resetState()
        // Runs before each tab switch and returns block. A logged-in user is refused the class tab
        // until a class_id is saved; a logged-out user is refused the study and class tabs and
        // sent to WeChat login. For example, tapping index 3 while logged out returns true and
        // opens LoginByWechatActivity.
        main_tab_container.clickLis = { index ->
            var block = false
            if (getLoginState()) {
                if (index == INDEX_CLASS) {
                    val classID = SharePreferencesUtil.getString("class_id")
                    if (classID.isNullOrEmpty()) {
                        ToastUtil.showToastShort("你还没有加入班级，请联系客服购买对应的课程加入")
                        block = true
                    }
                }
            } else {
                if (index == INDEX_STUDY || index == INDEX_CLASS) {
                    block = true
                    LoginByWechatActivity.start(mThis)
                }
            }
            if (!block) {
                // Only accepted switches update curIndex and, for the home and product tabs,
                // report a tracking point.
                curIndex = index
                when (index) {
                    INDEX_HOME -> {
                        GlobalScopeNetManager.submitPointData("首页", "首页")
                    }
                    INDEX_PROD -> {
                        GlobalScopeNetManager.submitPointData("选课中心", "选课中心")
                    }
                }
            }
            block
        }
        // Applies any cached server theme as soon as the tabs exist.
        updateTheme()

        // Same handling of the "index" extra as in onNewIntent, for the first launch.
        val index = intent.getIntExtra("index", -1)
        if (index > 0 && index < main_tab_container.childCount) {
            main_tab_container.getChildAt(index).performClick()
            curIndex = index
        }

        // Location prompt gate: logged in, not yet asked in this process (the flag lives on
        // HlsApp), at least 24 h (86,400,000 ms) since the last prompt by server time, protocol
        // agreed, location service on and a location permission still missing. abs() makes a clock
        // that moved backwards by a day count too.
        if (getLoginState() && !HlsApp.instance.reqLocationPermission) {
            val lastTime = SharePreferencesUtil.getLong("location_time")
            if (abs(AppUtil.getServerTime() - lastTime) >= 24 * 60 * 60 * 1000L
                && (SharePreferencesUtil.getInteger("agree_protocol", 0) != 0)) {
                val locationPer =
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                if (SystemUtil.isLocServiceEnable(HlsApp.appContext)
                    && !AppUtil.hasAllPermission(locationPer)) {
                    // The time and the flag are stored before the dialog opens, so declining still
                    // waits another 24 h and the prompt is not repeated in this process.
                    SharePreferencesUtil.saveLong("location_time", AppUtil.getServerTime())
                    HlsApp.instance.reqLocationPermission = true
                    val dialog = IDialog.getInstance()
                        .showChooseDialog(mThis,
                            null,
                            "需要获取定位权限，用于推荐学习课程，防止您的账号被异常登录,不会向任何第三方提供您的信息,是否前往获取",
                            true,
                            "拒绝",
                            "同意") { i ->
                            if (IDialog.YES == i && !isFinishing) { //同意
                                // Requests both location permissions; location starts only when
                                // all of them are granted, whatever the individual result reports.
                                LivePermissions(mThis as AppCompatActivity).requestArray(
                                    locationPer
                                ).observe(mThis
                                ) { result: PermissionResult? ->
                                    if (SystemUtil.hasAllPermission(locationPer)) {
                                        HlsApp.instance.startLocation()
                                    }
                                }
                            }
                        }
                    // The dialog cannot be dismissed by back or by an outside touch, so the user
                    // has to choose one of the two buttons.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                }
            }
        }

        // Stores the current notification state in CoreConfig and prompts whenever notifications
        // are off, on every initData.
        CoreConfig.isNotificationEnable = SystemUtil.isNotificationEnable()
        if (!CoreConfig.isNotificationEnable) {
            IDialog.getInstance()
                .showChooseDialog(mThis,
                    null,
                    getString(R.string.notification_closed),
                    true,
                    object : DialogCallBack {
                        override fun onClick(what: Int) {
                            if (IDialog.YES == what) { //同意
                                // On OPPO devices the vendor permission request is used only the
                                // first time; the saved flag 1 sends every later "yes" to the
                                // system settings screen instead.
                                val editPerInteger: Int = SharePreferencesUtil.getInteger("requestOppoNotificationPermission", 0)
                                if (PhoneBrandUtil.isOppo() && editPerInteger == 0) {
                                    SharePreferencesUtil.saveInteger("requestOppoNotificationPermission", 1)
                                    OppoUtil.requestNotificationPermission()
                                } else {
                                    val localIntent = Intent()
                                    // API 26 and above take the package through the
                                    // android.provider.extra.APP_PACKAGE extra; older releases
                                    // read app_package and app_uid.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                        localIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                                    } else {
                                        localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                        localIntent.putExtra("app_package", packageName)
                                        localIntent.putExtra("app_uid", applicationInfo.uid)
                                    }
                                    startActivity(localIntent)
                                }
                            }
                        }
                    })
                .setCanceledOnTouchOutside(false)
        }

        NetDataManager.getUserInfo()

        // Runs after the "index" extra is handled: with a saved class_id, any start on home or
        // products (curIndex 0 or 1) is moved to the study tab, so start(context, 1) still ends on
        // index 2 for a user in a class.
        if (SharePreferencesUtil.getString("class_id").length > 0
            && curIndex < INDEX_STUDY) {
            main_tab_container.getChildAt(INDEX_STUDY).performClick()
            curIndex = INDEX_STUDY
        }

        // The me tab shows only the plain tip dot from now on; the count set on "user_data_count"
        // is drawn with that mode in place.
        tab_me.mImg.onlyShowCommonTip = true

        NetDataManager.reqExamCountdown()
    }

    /**
     * A ProdCenterFragment that handles its own popup (processPopWnd returns true) consumes the
     * back press. Otherwise the activity closes only on a second press within 2000 ms; the first
     * press stores its time and shows a toast.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            if (f is ProdCenterFragment) {
                if (f.processPopWnd()) {
                    return
                }
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - mLastClickBackTime <= 2000) {
            super.onBackPressed()
        } else {
            mLastClickBackTime = currentTimeMillis
            ToastUtil.showToastShort("再次一次退出")
        }
    }

    override fun onStart() {
        super.onStart()
        // Every onStart posts one fresh user-count request 5 s later.
        HlsApp.instance.mHandler?.postDelayed({
            NetDataManager.getUserDataCount()
        }, 5000)
    }

    override fun onResume() {
        super.onResume()

        // Every onResume posts a product description request 8 s later, so repeated resumes queue
        // repeated requests.
        HlsApp.instance.mHandler?.postDelayed({
            NetDataManager.reqProdDesc()
        }, 8000)

        // Retried on each resume until a result arrives, because checkVersion turns true only
        // inside the checkVersionLiveData observer.
        if (NetworkUtil.isNetworkAvailable() && !checkVersion) {
            publicViewModel.checkNewVersion()
        }

        val userInfoBean = NetDataManager.getUserInfoBean()
        val cancel = userInfoBean?.cancel
        // The account-deletion banner shows only when the user info reports cancel == 1; a missing
        // user or missing field hides it.
        if (userInfoBean == null || cancel == null || cancel != 1) {
            del_user_tip.visibility = View.GONE
        } else {
            del_user_tip.visibility = View.VISIBLE
        }
        val classIdStr = SharePreferencesUtil.getString("class_id")
        // The class tab is visible only for a logged-in user with a saved class_id.
        if (!getLoginState() || classIdStr.isNullOrEmpty()) {
            tab_class.visibility = View.GONE
        } else {
            tab_class.visibility = View.VISIBLE
        }
        // Clears the shared exercise id list each time this screen comes back to the front.
        ExerciseUtil.curTotalExIDs = null

        AppUtil.initAiChatEntry(lav_ai_chat_entry_main)
    }

    /**
     * Hides the AI chat entry while stopped; onResume shows it again through
     * AppUtil.initAiChatEntry. Any error from the view access is swallowed.
     */
    override fun onStop() {
        super.onStop()
        try {
            lav_ai_chat_entry_main.visibility = View.GONE
        } catch (e: Throwable) {
        }
    }

    /**
     * Handles app-wide EventBus events on the main thread, dispatching on event.key; keys that are
     * not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "net_change" -> {
                // A network change retries the version check only while no result has come back
                // yet.
                if (checkVersion) {
                    return
                }
                publicViewModel.checkNewVersion()
            }
            "login_success" -> {
                NetDataManager.getUserInfo()
                NetDataManager.getUserDataCount()
                orderViewModel.getOrderPayReminder()
                // A login that came from the gift dialog continues into the gift status check; see
                // giftStatusLiveData.
                if (giftDialogLogin) {
                    userViewModel.getUserGiftStatus()
                }
            }
            "wechat_auth" -> {
                // Auth results are ignored unless gotoBindWechat started them from this screen, so
                // WeChat logins begun elsewhere are not taken as binding attempts.
                if (!isThisWxLogin) {
                    return
                }
                val resp = event.value as? SendAuth.Resp
                if (resp != null) {
                    when (resp.errCode) {
                        // errCode 0 is success; a success without a code is still reported as a
                        // failed binding, and only a non-empty code is sent to bindWechat.
                        0 -> {
                            if (StringUtil.isEmpty(resp.code)) {
                                ToastUtil.showToastShort("绑定失败")
                                dismissProgressDialog()
                                return
                            }
                            loginViewModel.bindWechat(resp.code)
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            ToastUtil.showToastShort("用户取消")
                            dismissProgressDialog()
                        }
                        BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                            ToastUtil.showToastShort("用户拒绝授权")
                            dismissProgressDialog()
                        }
                        else -> {
                            ToastUtil.showToastShort("绑定失败")
                            dismissProgressDialog()
                        }
                    }
                }
            }
            "user_info" -> {
                // Same cancel == 1 rule as in onResume; a fresh user info may also open the bind
                // dialog.
                val userInfoBean = NetDataManager.getUserInfoBean()
                val cancel = userInfoBean?.cancel
                if (userInfoBean == null || cancel == null || cancel != 1) {
                    del_user_tip.visibility = View.GONE
                } else {
                    del_user_tip.visibility = View.VISIBLE
                }
                showBindWechatDialog()
            }
            "user_class_list" -> {
                val classIdStr = SharePreferencesUtil.getString("class_id")
                if (classIdStr.isNullOrEmpty()) {
                    tab_class.visibility = View.GONE
                } else {
                    tab_class.visibility = View.VISIBLE
                }
            }
            "cancel_deluser" -> {
                del_user_tip.visibility = View.GONE
            }
            "setting_user_recommend" -> {
                refreshProdCenterFragments()
            }
            "theme_info" -> {
                updateTheme()
            }
            "order_pay_success" -> {
                val orderID = event.value as? String
                // The banner is cleared when the paid id equals either the order id or its parent
                // order id, so paying the group order also clears an installment banner.
                tipOrder?.let {
                    if (orderID == it.orderID || orderID == it.parentOrderID) {
                        tipOrder = null
                        order_pay_tip.visibility = View.GONE
                    }
                }
            }
            "user_data_count" -> {
                tab_me.mImg.showNumberTip(NetDataManager.getUserDataCountBean().count_notice)
            }
            "system_config_loaded" -> {
                AppUtil.initAiChatEntry(lav_ai_chat_entry_main)
            }
            "exam_select", "location" -> {
                refreshProdCenterFragments()
            }
        }
    }

    /**
     * Without an attached ProdCenterFragment, the cached product-center tabs and tab string are
     * cleared and the tabs are fetched again. The exam countdown is requested in every case.
     */
    private fun refreshProdCenterFragments() {
        val fragments = supportFragmentManager.fragments
        val fragment = fragments.find { it is ProdCenterFragment }
        if (fragment == null) {
            val value = productsViewModel.prodCenterTabLiveData.value
            value?.clear()

            productsViewModel.prodTabStr = null
            productsViewModel.getProdCenterTab()
        }

        NetDataManager.reqExamCountdown()
    }

    /**
     * Wires click listeners and every LiveData observer; the chain of requests started from here
     * is version check, popup list, gift status or details, then gift dialog.
     */
    override fun bindEvent() {
        super.bindEvent()
        del_user_tip.setOnClickListener(this)
        order_pay_tip.setOnClickListener(this)
        lav_ai_chat_entry_main.setOnClickListener(this)

        // 错误的返回
        publicViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                "getMessagePopupList"-> {

                }
            }
        }

        // 获取新版本
        publicViewModel.checkVersionLiveData.observe(this) { appInfoBean: AppVersionEntity? ->
            checkVersion = true

            // update 1 or 2 marks a new version, and 1 is treated as forced throughout this class.
            // The update dialog opens only for a forced update or isRemind == 1, and for a
            // non-forced one only when its versionCode differs from ignore_upgrade_version.
            if (appInfoBean != null) {
                if (appInfoBean.update == 1 || appInfoBean.update == 2) { // 有新版本
                    if (appInfoBean.version != null) {
                        val url = appInfoBean.version.url
                        if (!url.isNullOrEmpty()) { // 展示更新对话框
                            if ((appInfoBean.update == 1 || appInfoBean.isRemind == 1)) {
                                val ignoreUpgradeVersion = SharePreferencesUtil.getString("ignore_upgrade_version")

                                if ((ignoreUpgradeVersion != appInfoBean.version.versionCode) || appInfoBean.update == 1) {
                                    // Only one update dialog at a time: the field is cleared on
                                    // dismiss, so a repeated result while the dialog is open is
                                    // not shown again.
                                    if (updateDialogFragment == null) {
                                        updateDialogFragment = UpdateDialogFragment()
                                        updateDialogFragment?.setOnDismissListener { _ -> updateDialogFragment = null }
                                        updateDialogFragment?.updateBean = appInfoBean
                                        updateDialogFragment!!.show(supportFragmentManager, "updateFragment")
                                        // One second after the dialog appears, the
                                        // install-permission settings screen is opened with
                                        // request code 1010.
                                        HlsApp.instance.mHandler?.postDelayed(
                                            {
                                                SystemUtil.startInstallPermissionSettingActivity(
                                                    mThis as Activity,
                                                    1010
                                                )
                                            }, 1000
                                        )
                                    }
                                }
                            }
                            // Any new version with a download url is stored and marked by tip dots
                            // on the settings icon and the me tab, even when no dialog was shown.
                            NetDataManager.setNewVersionBean(appInfoBean)

                            val imgSetting = findViewById<TipImageView>(R.id.iv_setting)
                            if (imgSetting != null) {
                                imgSetting.showCommonTip(true)
                            }
                            tab_me.mImg.showCommonTip(true)
                        }
                    }
                } else {
                    // A response without a new version resets the stored download counter to 0.
                    SharePreferencesUtil.saveInteger("downloadAppNumber", 0)
                }
            }

            // Reads the stored bean rather than this result, so a forced update stored earlier
            // still blocks the popup list and the pay reminder.
            val newVersionBean = NetDataManager.getNewVersionBean()
            if (newVersionBean == null || newVersionBean.update != 1) { //不强制更新
                HlsApp.instance.mHandler?.postDelayed({
                    if (!isFinishing) {
                        productsViewModel.getMsgPopList(SharePreferencesUtil.getString("AREAID"))
                        orderViewModel.getOrderPayReminder()
                    }
                }, 2500)
            }
        }

        loginViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                // 绑定微信
                "bindWechat" -> {
                    dismissProgressDialog()
                    isThisWxLogin = false
                }
            }
        }

        // 绑定微信
        loginViewModel.bindWechatLiveData.observe(this) {
            dismissProgressDialog()
            val userInfo = NetDataManager.getUserInfoBean()
            userInfo?.unionid = "xxx"
            ToastUtil.showToastShort("绑定成功")
            isThisWxLogin = false
        }

        productsViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                // 获取弹框列表
                "getMsgPopList" -> {
                    if (getLoginState()) {
                        userViewModel.getUserGiftStatus()
                    } else {
                        productsViewModel.getUserGiftDetail()
                    }
                }
            }
        }

        // 获取弹框列表
        productsViewModel.popMsgsLiveData.observe(this) { msgPopList: ArrayList<MsgPopBean>? ->
            if (!msgPopList.isNullOrEmpty()) {
                // The list is kept for showPopAdvert and each picture is preloaded; the first
                // popup is shown 1 s later.
                this.msgPopList = msgPopList
                msgPopList.forEach {
                    ImgLoader.preload(it.msgPicture)
                }
                HlsApp.instance.mHandler?.postDelayed(
                    {
                        showPopAdvert(true)
                    }, 1000
                )
            }
            if (getLoginState()) {
                userViewModel.getUserGiftStatus()
            } else {
                productsViewModel.getUserGiftDetail()
            }
        }

        // Details outside their valid time are dropped and nothing is shown.
        productsViewModel.userGiftLiveData.observe(this) { mUserGiftBean: UserGiftBean? ->
            if (UserGiftBean.isValidTime(mUserGiftBean)) {
                this.mUserGiftBean = mUserGiftBean
                showUserGiftDialog()
            }
        }

        orderViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                // 获取弹框列表
                "getMsgPopList" -> {

                }
            }
        }

        // 获取支付提醒
        orderViewModel.orderPayTipLiveData.observe(this) { orderBean: OrderBean? ->
            if (orderBean != null && !orderBean.orderID.isNullOrEmpty()) {
                this.tipOrder = orderBean

                order_pay_tip.visibility = View.VISIBLE
                val cd = TimeUtil.date2TimeStamp(orderBean.orderCloseTime,
                    "yyyy-MM-dd HH:mm:ss") - AppUtil.getServerTime()

                val tips = order_pay_tip.findViewById<TextView>(R.id.tv_order_pay_tips)
                // The banner text depends on whether the order has already reached its close time.
                // The dialog also needs no open update dialog and more than one second left: cd =
                // 500 shows the banner only, cd = 3,600,000 shows both, and cd = 1000 gets the
                // "about to close" text but no dialog.
                if (cd < 1000) {
                    tips.text = "您有待支付分期订单,请尽快完成支付"
                } else {
                    tips.text = "您有待支付分期订单即将关闭,请尽快完成支付"
                }
                if (updateDialogFragment == null && cd > 1000) {
                    OrderPayTipDialog(mThis, orderBean).show()
                }
            }
        }

        userViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                // 领取大礼包
                "receiveUserGift" -> {
                    dismissProgressDialog()
                }
            }
        }

        // Values are compared as strings. acquireAualification "1" with isAcquire "2" means the
        // gift can still be claimed: missing details are fetched first, otherwise it is claimed or
        // its dialog is shown depending on giftDialogLogin. isAcquire "1" is saved under
        // "isAcquire".
        userViewModel.giftStatusLiveData.observe(this) {
            val sMap = it ?: return@observe
            val acquireAualification = sMap["acquireAualification"]  // 获得资格
            val isAcquire = sMap["isAcquire"] // 是否领取

            if (acquireAualification == "1") {
                if (isAcquire == "2") {
                    if (mUserGiftBean == null) {
                        productsViewModel.getUserGiftDetail()
                    } else {
                        if (giftDialogLogin) {
                            receiveUserGift()
                        } else {
                            showUserGiftDialog()
                        }
                    }
                }
            }
            if (isAcquire == "1") {
                SharePreferencesUtil.saveString("isAcquire", isAcquire)
            }
        }

        // After a claim the dialog is shown in its success form, or a toast appears when there is
        // no success image.
        userViewModel.receiveGiftLiveData.observe(this) {
            dismissProgressDialog()
            showUserGiftDialog(true)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.del_user_tip -> {
                NetDataManager.cancelDelUser(mThis)
            }
            R.id.order_pay_tip -> {
                // Orders with a parent id open the group order detail; all others open the single
                // order detail.
                if (!tipOrder?.parentOrderID.isNullOrEmpty()) {
                    OrderGroupDetailActivity.start(mThis, tipOrder!!.parentOrderID, tipOrder?.orderID)
                } else {
                    OrderDetailActivity.start(mThis, tipOrder!!.orderID)
                }
            }
            R.id.lav_ai_chat_entry_main -> {
                AiChatBottomActivity.start(mThis as Activity)
            }
        }
    }

    /**
     * 显示微信绑定对话框
     */
    private fun showBindWechatDialog() {
        // No bind dialog while a forced update is stored.
        val newVersionBean = NetDataManager.getNewVersionBean()
        if (newVersionBean != null && newVersionBean.update == 1) {
            return
        }

        val userInfoBean = NetDataManager.getUserInfoBean()
        // Offered at most once per activity instance, to a logged-in user with a mobile number and
        // no unionid, and only when the system config enables it.
        if (!hasShowWechatDialog && getLoginState() &&
            userInfoBean?.unionid.isNullOrEmpty() &&
            !userInfoBean?.mobile.isNullOrEmpty()) {
            val array = NetDataManager.getSysConfigArr()
            if (!array.isNullOrEmpty()) {
                var bindWechatEnable = false
                // The last config entry of type 3 decides: status 1 enables the dialog, and any
                // other status, or no such entry, leaves it off.
                NetDataManager.getSysConfigArr()?.forEach {
                    if (it.type == 3) {
                        bindWechatEnable = (it.status == 1)
                    }
                }
                if (bindWechatEnable) {
                    hasShowWechatDialog = true
                    BindWechatDialog(this).show()
                }
            }
        }
    }

    /**
     * 去绑定微信
     */
    fun gotoBindWechat() {
        // The flag is set before auth so the wechat_auth event is accepted; the progress dialog
        // shows only when WeChatUtil.auth() returns true.
        isThisWxLogin = true
        if (WeChatUtil.auth()) {
            showProgressDialog()
        }
    }

    /**
     * 领取大礼包
     */
    fun receiveUserGift() {
        // The progress dialog is closed by receiveGiftLiveData or by the receiveUserGift error.
        showProgressDialog()
        userViewModel.receiveUserGift()
    }

    /**
     * 显示大礼包对话框
     */
    private fun showUserGiftDialog(isRecvSuccess: Boolean = false) {
        // No gift dialog while a forced update is stored.
        val newVersionBean = NetDataManager.getNewVersionBean()
        if (newVersionBean != null && newVersionBean.update == 1) {
            return
        }

        // The success form needs successImg and the offer form needs imgs; when the success image
        // is missing a toast is shown instead, and a missing offer image shows nothing.
        if ((isRecvSuccess && !mUserGiftBean?.successImg.isNullOrEmpty()) ||
            (!isRecvSuccess && !mUserGiftBean?.imgs.isNullOrEmpty())) {
            UserGiftDialog(this, mUserGiftBean!!, isRecvSuccess).show()
        } else if (isRecvSuccess) {
            ToastUtil.showToastShort("大礼包领取成功")
        }
    }

    /**
     * 显示弹窗广告
     */
    private fun showPopAdvert(init: Boolean = false) {
        // Shows popups one after another, each dismissal calling this again. Ids are saved in
        // pop_advert_ids so plain popups appear once across launches, while showOnce == 2 popups
        // appear once per loaded list through thisShow.
        if (isFinishing) {
            return
        }
        if (!msgPopList.isNullOrEmpty()) {
            val popIDs = SharePreferencesUtil.getStringSet("pop_advert_ids")
            var popAdvert: MsgPopBean? = null
            // With no saved ids the first entry is chosen. Otherwise the first entry is taken that
            // is either showOnce == 2 and not yet shown, or has an id not yet saved.
            if (popIDs.isNullOrEmpty()) {
                popAdvert = msgPopList!![0]
            } else {
                for (advert in msgPopList!!) {
                    if (advert.showOnce == 2 && !advert.thisShow) {
                        popAdvert = advert
                    }
                    if (popAdvert == null) { // 之前没有标记弹框
                        if (!popIDs.contains(advert.ID)) {
                            popAdvert = advert
                        }
                    }
                    if (popAdvert != null) {
                        break
                    }
                }
            }
            // For example, a list [A with showOnce 2, B] and no saved ids shows A and saves {A};
            // dismissing A skips A (thisShow set, id saved) and shows B; the next call finds
            // nothing and stops.
            if (popAdvert != null) {
                popAdvert.thisShow = true
                val popAdvertIds = HashSet<String>()
                if (!popIDs.isNullOrEmpty()) {
                    popAdvertIds.addAll(popIDs)
                }
                popAdvertIds.add(popAdvert.ID)
                SharePreferencesUtil.saveStringSet("pop_advert_ids", popAdvertIds)
                // Text content wins over a picture. An entry with neither is only marked and
                // saved, and the next one is tried at once.
                val advertMsg = popAdvert.msgContent?.trim()
                if (!advertMsg.isNullOrEmpty()) {
                    val dialogFragment = PopMsgDialogFragment(popAdvert)
                    dialogFragment.show(supportFragmentManager, "popMsgDialogFragment")
                    dialogFragment.setOnDismissListener { showPopAdvert() }
                } else if (!popAdvert.msgPicture.isNullOrEmpty()) {
                    try {
                        val dialog = PopAdvertDialog(mThis, popAdvert)
                        dialog.show()
                        dialog.setOnDismissListener {
                            showPopAdvert()
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    showPopAdvert()
                }

            }
        }
    }

    /**
     * 更新主题
     */
    private fun updateTheme() {
        // Server themes are skipped in night mode and in pad layout, leaving the tabs and
        // background as they are.
        if (ThemeHelper.isNightMode() || AppUtil.isFitPadUI()) {
            return
        }
        val nav = NetDataManager.getThemeBean()?.nav
        if (!nav.isNullOrEmpty()) {
            isUpdateTab = true
            nav.forEach {
                if (ThemeInfoBean.isValidTime(it)) {
                    val tabItem = MainTabBean()
                    // One try covers both colours, so an unparseable unselected colour also leaves
                    // the selected colour unset; the tab keeps MainTabBean's defaults for what was
                    // not parsed.
                    try {
                        if (!it.color?.noselect.isNullOrEmpty()) {
                            tabItem.textNorColor = Color.parseColor(it.color?.noselect)
                        }
                        if (!it.color?.select.isNullOrEmpty()) {
                            tabItem.textSelectColor = Color.parseColor(it.color?.select)
                        }
                    } catch (e: Exception) {

                    }
                    tabItem.name = it.name
                    // Icons are picked by model: "select" for the selected icon, "noselect" for
                    // the normal one; other models are ignored.
                    it.picUrl?.forEach {
                        if (it.model == "select") {
                            tabItem.iconSelectedUrl = it.path
                        } else if (it.model == "noselect") {
                            tabItem.iconNorUrl = it.path
                        }
                    }

                    // Items are routed to tabs by code; unknown codes and items outside their
                    // valid time change nothing.
                    when (it.code) {
                        "home" -> {
                            tab_home?.setDynamicData(tabItem)
                        }
                        "prod_center" -> {
                            tab_prod_center?.setDynamicData(tabItem)
                        }
                        "study_center" -> {
                            tab_study?.setDynamicData(tabItem)
                        }
                        "my_class" -> {
                            tab_class?.setDynamicData(tabItem)
                        }
                        "user_center" -> {
                            tab_me?.setDynamicData(tabItem)
                        }
                    }

                }
            }
        } else if (isUpdateTab) {
            // Passing null to each tab returns it to its built-in look.
            isUpdateTab = false
            tab_home?.setDynamicData(null)
            tab_prod_center?.setDynamicData(null)
            tab_study?.setDynamicData(null)
            tab_class?.setDynamicData(null)
            tab_me?.setDynamicData(null)
        }

        // The background "nav" picture fills the bottom bar image and the "top" picture goes to
        // the home fragment; an expired background clears both.
        val background = NetDataManager.getThemeBean()?.background
        var navBg: String? = null
        var topBg: String? = null
        if (ThemeInfoBean.isValidTime(background)) {
            background?.picUrl?.forEach {
                if (it?.model == "nav") {
                    navBg = it.path
                } else if (it?.model == "top") {
                    topBg = it.path
                }
            }
        }
        if (!navBg.isNullOrEmpty()) {
            iv_bottom_bg.visibility = View.VISIBLE
            ImgLoader.displayWithPlaceholder(mThis, navBg, iv_bottom_bg, 0)
        } else {
            iv_bottom_bg.visibility = View.GONE
        }

        // Without an attached HomeFragment the top picture is not applied.
        val homeFragment = supportFragmentManager.fragments.find { it is HomeFragment } as? HomeFragment
        if (homeFragment == null) {
            return
        }
        homeFragment.setTopPicBg(topBg)
    }

    companion object {
        /**
         * Tab positions, in the same order as the fragment list and the tab children.
         */
        const val INDEX_HOME = 0

        const val INDEX_PROD = INDEX_HOME + 1

        const val INDEX_STUDY = INDEX_PROD + 1

        const val INDEX_CLASS = INDEX_STUDY + 1

        const val INDEX_ME = INDEX_CLASS + 1


        /**
         * Opens the main screen on the tab at index; an already running instance receives it in
         * onNewIntent. Index 0 selects no tab explicitly.
         */
        fun start(context: Context, index: Int) {
            val starter = Intent(context, MainGroupActivity::class.java)
            starter.putExtra("index", index)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)
        }
    }
}

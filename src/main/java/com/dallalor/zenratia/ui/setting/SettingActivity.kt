/*
 * Builds the settings screen and reacts to its rows, mostly by reading and writing
 * SharePreferencesUtil keys and the cached user and version data held by NetDataManager. initData
 * sets up switches and visibility once, bindEvent routes every row click to onClick and subscribes
 * to the two view models, and onResume refreshes the cache size and phone row each time the screen
 * returns. WeChat binding runs across several methods: onClick sets isThisWxLogin and starts
 * authorization, onEvent receives the SendAuth.Resp and calls bindWechat, and the loginViewModel
 * observers close the progress dialog and reset the flag. Switching company wipes stored
 * preferences and restarts the app from AppLauncherActivity.
 */
package com.dallalor.zenratia.ui.setting

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.CoreConfig
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.FileUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.ui.AppLauncherActivity
import com.dallalor.zenratia.ui.address.HelpActivity
import com.dallalor.zenratia.ui.login.ForgetPwdActivity
import com.dallalor.zenratia.ui.main.UpdateDialogFragment
import com.dallalor.zenratia.ui.me.BindMobileActivity
import com.dallalor.zenratia.ui.me.VerifyOldPhoneActivity
import com.dallalor.zenratia.ui.protocol.ProtocolInfoActivity
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.util.PaperDataSPUtil
import com.dallalor.zenratia.util.PaperSPUtil
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.widget.SettingItemView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设置页面
 */
class SettingActivity : AppBaseActivity() {

    /**
     * Created on first access, from bindEvent or onClick, through a ViewModelProvider scoped to
     * this activity, so the same instance survives configuration changes.
     */
    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this)[PublicViewModel::class.java]
    }

    /**
     * Carries the bind and unbind WeChat requests whose results arrive through the observers
     * registered in bindEvent.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this)[LoginViewModel::class.java]
    }
    /**
     * Read once in initData from "push_id". The copy row acts only when this is non-null and
     * non-empty.
     */
    var pushID: String? = null
    /**
     * Blocks duplicate version requests. It is set true just before checkNewVersion and set false
     * by the success observer or by an error of type "checkNewVersion", so a failed check can be
     * retried.
     */
    var checkingVersion = false
    /**
     * Formatted size from the last calculateCache run. The clear-cache toast shows this value, so
     * it reports the size measured before clearing.
     */
    var cache: String? = null
    /**
     * True only while a bind started from this screen is pending. onEvent drops "wechat_auth"
     * events while it is false, and a bind error resets it.
     */
    var isThisWxLogin = false
    /**
     * Set true once WeChat returns a usable code and the bind request is sent. onResume checks it
     * so it does not close the progress dialog while that request is still running.
     */
    var isWxAuth = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        super.initData()
        // An absent ID leaves the copy row inactive; see the tv_copy_push_id branch.
        pushID = SharePreferencesUtil.getString("push_id")

        findViewById<SettingItemView>(R.id.siv_version).setRightText("v" + ApplicationUtil.getAppVersionName(mThis))

        // Login state decides whether the account card, logout button and delete-account row are
        // shown at all.
        if (loginState) {
            findViewById<CardView>(R.id.card_view_account).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            findViewById<SettingItemView>(R.id.siv_del_account).visibility = View.VISIBLE
        } else {
            findViewById<CardView>(R.id.card_view_account).visibility = View.GONE
            findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
            findViewById<SettingItemView>(R.id.siv_del_account).visibility = View.GONE
        }

        //是否允许移动网络播放视频
        val playVideo = SharePreferencesUtil.getInteger("mobile_net_play_video", 0)
        // Stored as the integer 1 for on and 0 for off. The default 0 means a fresh install starts
        // with the switch off.
        findViewById<SwitchButton>(R.id.sb_video_play).setOpened(playVideo == 1)
        findViewById<SwitchButton>(R.id.sb_video_play).setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: View) {
                SharePreferencesUtil.saveInteger("mobile_net_play_video", 1)
            }

            override fun toggleToOff(view: View) {
                SharePreferencesUtil.saveInteger("mobile_net_play_video", 0)
            }
        })

        //产品推荐开关
        findViewById<SwitchButton>(R.id.sb_prod_recommend).setOpened(UserSettingData.getInstance().userRecommend == "1")
        // Stored as the string "1" for on and "2" for off. Any value other than "1", including
        // null, shows the switch off.
        findViewById<SwitchButton>(R.id.sb_prod_recommend).setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: View) {
                UserSettingData.getInstance().userRecommend = "1"
            }

            override fun toggleToOff(view: View) {
                UserSettingData.getInstance().userRecommend = "2"
            }
        })

        //主题
        findViewById<SettingItemView>(R.id.siv_ui_theme).setValue(ThemeHelper.getThemeText())

        // Sets the WeChat row label from the cached user info. onEvent calls it again on
        // "user_info".
        updateWxInfo()

        // The badge appears only when a newer version has already been cached. The siv_version
        // click uses the same check.
        if (NetDataManager.getNewVersionBean() != null) {
            findViewById<TextView>(R.id.tv_new_version).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_new_version).visibility = View.GONE
        }

        //平板屏幕适配
        if (CoreConfig.fitPadScreen && SystemUtil.isPadDevice(mThis)) {
            findViewById<RelativeLayout>(R.id.rl_pad_mode).visibility = View.VISIBLE
            findViewById<View>(R.id.v_divider_pad_mode).visibility = View.VISIBLE
            findViewById<SwitchButton>(R.id.sb_pad_mode).setOpened(SharePreferencesUtil.getBoolean("pad_mode", true))
            findViewById<SwitchButton>(R.id.sb_pad_mode).setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
                override fun toggleToOn(view: View) {
                    SharePreferencesUtil.saveBoolean("pad_mode", true)
                    // Each toggle persists the choice, finishes every tracked activity and
                    // relaunches AppLauncherActivity, so the layout mode is applied from a fresh
                    // start.
                    ActivityTask.getInstance().finishAll()
                    val context: Context = this@SettingActivity
                    val intent = Intent(context, AppLauncherActivity::class.java)
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }

                override fun toggleToOff(view: View) {
                    SharePreferencesUtil.saveBoolean("pad_mode", false)
                    ActivityTask.getInstance().finishAll()
                    val context: Context = this@SettingActivity
                    val intent = Intent(context, AppLauncherActivity::class.java)
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
            })
        } else {
            findViewById<RelativeLayout>(R.id.rl_pad_mode).visibility = View.GONE
            findViewById<View>(R.id.v_divider_pad_mode).visibility = View.GONE
        }
        // 网络诊断
        findViewById<SettingItemView>(R.id.siv_check_net).setOnClickListener(this)
    }

    /**
     * Runs on every start, so returning from another screen re-reads cancel. A value of 1 labels
     * the row as applied, while null user info or a null cancel leaves the row unchanged.
     */
    override fun onStart() {
        super.onStart()
        NetDataManager.getUserInfoBean()?.cancel?.let {
            if (it==1)
                findViewById<SettingItemView>(R.id.siv_del_account).setValue("已申请")
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<SettingItemView>(R.id.siv_modify_pwd).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_bind_mobile).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_clear_cache).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_version).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_ui_theme).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_del_account).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_agreement_user).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_agreement_private).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_privacy_set).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_help_feedback).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_bind_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_copy_push_id).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_check_net).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_tec_support).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_switch_crop).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.siv_agreement_platform).setOnClickListener(this)

        // The view model's error stream is shared, so it is filtered by type. Only a failed
        // version check clears checkingVersion.
        publicViewModel.errorLiveData.observe(this, Observer { liveDataErrorBean ->
            // 检查新版本失败
            if (liveDataErrorBean.type == "checkNewVersion") {
                checkingVersion = false
            }
        })

        // An update value of 1 or 2 opens the dialog, but only when the version URL is non-null
        // and non-empty. Any other value, such as 0, only clears checkingVersion.
        publicViewModel.checkVersionLiveData.observe(this, Observer { appVersionEntity ->
            checkingVersion = false
            if (appVersionEntity != null && (appVersionEntity.update == 1 || appVersionEntity.update == 2)) {
                if (appVersionEntity.version != null && appVersionEntity.version!!.url != null && appVersionEntity.version!!.url!!.isNotEmpty()) {
                    val updateFragment = UpdateDialogFragment()
                    updateFragment.updateBean = appVersionEntity
                    updateFragment.show(supportFragmentManager, "updateFragment")
                }
            }
        })

        // A bind failure closes the dialog and resets isThisWxLogin, so later auth events are
        // ignored. An unbind failure only closes the dialog.
        loginViewModel.errorLiveData.observe(this, Observer { liveDataErrorBean ->
            if (liveDataErrorBean.type == "bindWechat") {
                dismissProgressDialog()
                isThisWxLogin = false
            }else  if (liveDataErrorBean.type == "unbindWechat") {
                dismissProgressDialog()
            }
        })

        loginViewModel.bindWechatLiveData.observe(this, Observer<Any> {
            dismissProgressDialog()
            // Makes unionid non-empty locally, so the next tap on the row takes the unbind branch
            // in onClick. Fresh user info is then requested from the server.
            NetDataManager.getUserInfoBean()?.unionid = "xxx"
            findViewById<SettingItemView>(R.id.siv_bind_wechat).setValue("已绑定")
            isThisWxLogin = false
            NetDataManager.getUserInfo()
        })
        loginViewModel.unBindWechatLiveData.observe(this, Observer<Any> {
            // Clearing unionid makes the next tap start the bind flow again.
            NetDataManager.getUserInfoBean()?.unionid = null
            ToastUtil.showToastShort("已取消")
            findViewById<SettingItemView>(R.id.siv_bind_wechat).setValue("去绑定")
            dismissProgressDialog()
        })
    }

    /**
     * Dispatches on the clicked view's id. Every row wired in bindEvent ends up here.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.siv_agreement_platform -> ProtocolInfoActivity.start(mThis,"P20241209d6345b", "平台公约")
            R.id.siv_agreement_user -> UserPrivateProtocolActivity.start(mThis, false)
            R.id.siv_agreement_private -> UserPrivateProtocolActivity.start(mThis, true)
            // With a stored phone, the password change goes through ForgetPwdActivity. Without
            // one, the user is sent to bind a phone first with mode "1".
            R.id.siv_modify_pwd ->
                if (SharePreferencesUtil.getString("phone").isNotEmpty()) {
                    val context: Context = this
                    val intent = Intent(context, ForgetPwdActivity::class.java)
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                } else {
                    BindMobileActivity.start(mThis, "1")
                }
            // No stored phone opens mode "1". A stored phone with a non-empty respCode goes
            // straight to mode "2", and otherwise the old phone is verified first. clearCache
            // empties respCode, which forces verification again.
            R.id.siv_bind_mobile ->
                if (SharePreferencesUtil.getString("phone").isNotEmpty()) {
                    if (VerifyOldPhoneActivity.respCode.isNotEmpty()) {
                        BindMobileActivity.start(mThis, "2")
                    } else {
                        val context: Context = this
                        val intent = Intent(context, VerifyOldPhoneActivity::class.java)
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                    }
                } else {
                    BindMobileActivity.start(mThis, "1")
                }
            R.id.tv_logout -> logout()
            // clearCache runs on a new thread. One second later the app handler shows the size
            // measured before clearing and sets the label to "0.0KB". The delay does not wait for
            // the thread, and nothing is shown when mHandler is null.
            R.id.siv_clear_cache -> {
                Thread { clearCache() }.start()
                val mHandler = HlsApp.getInstance().mHandler
                mHandler?.postDelayed({
                    ToastUtil.showToastShort("清除缓存$cache")
                    cache = "0.0KB"
                    findViewById<SettingItemView>(R.id.siv_clear_cache).setRightText(cache)
                }, 1000)
            }
            R.id.siv_version -> {
                //存在新版本时弹出更新对话框，否则检测新版本
                if (NetDataManager.getNewVersionBean() == null) {
                    if (!checkingVersion) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            checkingVersion = true
                            publicViewModel.checkNewVersion(false)
                        } else {
                            ToastUtil.showNetUnAvailableToast()
                        }
                    }
                } else {
                    val updateFragment = UpdateDialogFragment()
                    updateFragment.updateBean = NetDataManager.getNewVersionBean()!!
                    updateFragment.show(supportFragmentManager, "updateFragment")
                }
            }
            R.id.siv_ui_theme -> {
                val context: Context = this
                val intent = Intent(context, UIModeActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            // Opens the deletion screen only when user info exists and cancel is not 1. When
            // cancel is 1 the tap does nothing.
            R.id.siv_del_account -> {
                if (NetDataManager.getUserInfoBean()!=null) {
                    if (NetDataManager.getUserInfoBean()?.cancel==null || NetDataManager.getUserInfoBean()?.cancel!=1) {
                        val context: Context = this
                        val intent = Intent(context, DelAccountActivity::class.java)
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                    }
                }
            }
            R.id.siv_privacy_set -> {
                val context: Context = this
                val intent = Intent(context, PrivacySettingActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            R.id.siv_help_feedback -> {
                val context: Context = this
                val intent = Intent(context, HelpActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            R.id.siv_bind_wechat -> {
                // An empty unionid starts binding. Both flags are set before authorization so that
                // onEvent accepts the reply, and the progress dialog appears only if
                // WeChatUtil.auth() reports success.
                if (NetDataManager.getUserInfoBean()?.unionid.isNullOrEmpty()) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showNetUnAvailableToast()
                        return
                    }
                    isThisWxLogin = true
                    isWxAuth = false
                    if (WeChatUtil.auth()) {
                        showProgressDialog()
                    }
                } else {
                    //解除微信绑定
                    if (SharePreferencesUtil.getString("phone").isNotEmpty()) {
                        IDialog.getInstance().showChooseDialog(mThis, "解除绑定", "解绑微信后，班级信息将会丢失，是否确认解除微信绑定?",true
                        ) { which ->
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                showProgressDialog()
                                loginViewModel.unbindWechat()
                            }
                        }
                    }
                }
            }


            R.id.tv_copy_push_id -> {
                // Copies only a non-null, non-empty ID under the label passed to AppUtil.copyText.
                if (pushID != null && pushID!!.isNotEmpty()) {
                    AppUtil.copyText(mThis, pushID, "推送号")
                }
            }

            R.id.siv_check_net -> AppUtil.checkNet(mThis)

            R.id.siv_tec_support -> {
                // Opens the WeChat customer service page only when the network is available, and
                // shows the offline toast otherwise.
                if (NetworkUtil.isNetworkAvailable()) {
                    WeChatUtil.openService("https://work.weixin.qq.com/kfid/YOUR_KF_ID")
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            R.id.siv_switch_crop -> {
                //切换企业
                val dataList = ArrayList<String?>()
                dataList.add("样例学堂技术部测试")
                dataList.add("样例学堂在线测试")
                // The dialog index which is 0-based, while cropType stores which + 1, and the
                // default 0 means no choice was made yet. Picking the second item gives which = 1
                // and stores 2. An equal value only shows a toast.
                IDialog.getInstance().showItemDialog(this, "请选择企业", dataList, null) { which ->
                    val cropType = SharePreferencesUtil.getInteger("cropType", 0)
                    if (cropType != which + 1) {     //选择企业和当前登录企业不相同
                        // Area data is reset, then all preferences are cleared before cropType and
                        // agree_protocol are saved again. Reversing that order would erase the two
                        // saved values.
                        NetDataManager.setAreas(null)
                        NetDataManager.setAreaStr(null)
                        NetDataManager.areaSuccess = false

                        clearCache()
                        SharePreferencesUtil.clear()
                        SharePreferencesUtil.saveInteger("cropType", which + 1)
                        SharePreferencesUtil.saveInteger("agree_protocol", 1)
                        SPNetDataUtil.clear()
                        PaperDataSPUtil.clear()
                        PaperSPUtil.clear()
                        ExerciseSPUtil.clear()

                        // A logged-in user goes through the app's logout. Otherwise every activity
                        // is finished and the launcher is started again.
                        if (loginState) {
                            HlsApp.getInstance().logout(0)
                        } else {
                            ActivityTask.getInstance().finishAll()
                            val context: Context = this
                            val intent = Intent(context, AppLauncherActivity::class.java)
                            if (context !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivity(intent)
                        }

                        // Maps the choice to a project ID. For example, which = 1 gives cropType 2
                        // and "12", and which = 0 gives cropType 1 and "28".
                        if (which + 1 == 2) {
                            HlsApp.getInstance().setProjID("12")
                        } else {
                            HlsApp.getInstance().setProjID("28")
                        }
                    } else {
                        ToastUtil.showToastShort("企业相同，无需切换")
                    }
                }
            }
        }
    }

    /**
     * Called on a background thread from the clear-cache row and on the main thread from the
     * company switch. It drops cached network and paper data, the per-user address key and two
     * stored keys, then deletes the splash, image and app cache directories that calculateCache
     * measures.
     */
    private fun clearCache() {
        VerifyOldPhoneActivity.respCode=""
        SPNetDataUtil.clear()
        PaperDataSPUtil.clear()
        // The address key is built from the current "userID", so only the entry for the stored
        // user is removed.
        SharePreferencesUtil.removeKey("default_rcv_addr" + SharePreferencesUtil.getString("userID"))
        SharePreferencesUtil.removeKey("last_study_prod")
        SharePreferencesUtil.removeKey("pop_advert_ids")
        FileUtil.deleteFile(AppFileUtil.getSplashImageDir())
        //图片清理缓存
        AppFileUtil.clearImageDiskCache(mThis)
        FileUtil.deleteFile(File(cacheDir.toString() + "/image_manager_disk_cache"))

        FileUtil.deleteFile(AppFileUtil.getCacheDir())
    }

    /**
     * Runs every time the screen becomes visible, so the cache size and phone row reflect changes
     * made on other screens.
     */
    override fun onResume() {
        super.onResume()
        //缓存
        calculateCache()
        //手机号码
        val phone = SharePreferencesUtil.getString("phone")
        // A stored phone is shown as the value with the change label. An empty one shows the bind
        // label and a blank value.
        if (phone.isNotEmpty()) {
            findViewById<SettingItemView>(R.id.siv_bind_mobile).setValue(phone)
            findViewById<SettingItemView>(R.id.siv_bind_mobile).setContent("改绑手机号")
        } else {
            findViewById<SettingItemView>(R.id.siv_bind_mobile).setContent("绑定手机号")
            findViewById<SettingItemView>(R.id.siv_bind_mobile).value=""
        }
        // Returning from WeChat with no usable code yet closes the dialog. isThisWxLogin stays
        // true, so a late reply is still handled in onEvent.
        if (isThisWxLogin && !isWxAuth) {
            dismissProgressDialog()
        }
    }

    /**
     * Adds the sizes of the image cache, app cache and splash image directories, the same three
     * that clearCache deletes, then formats the total with FileUtil.showFileSize.
     */
    private fun calculateCache() { //图片缓存目录文件大小
        var size = FileUtil.getFileSize(File(cacheDir.toString() + "/image_manager_disk_cache"))
        //APP缓存目录文件大小
        size += FileUtil.getFileSize(AppFileUtil.getCacheDir())
        //开屏图片缓存目录文件大小
        size += FileUtil.getFileSize(AppFileUtil.getSplashImageDir())
        cache = FileUtil.showFileSize(size)
        findViewById<SettingItemView>(R.id.siv_clear_cache).setRightText(cache)
    }

    //退出登录
    private fun logout() {
        // Offline users and inner users are logged out locally at once. Others first call the
        // server logout on the IO dispatcher, and its exceptions are swallowed so the local logout
        // always follows.
        if (NetworkUtil.isNetworkAvailable()) {
            if (HlsApp.getInstance().isInnerUser) {
                HlsApp.getInstance().logout(0)
            } else {
                showProgressDialog("正在退出")
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        LoginRepository.instance.logout()
                    } catch (e: Exception) {
                    }
                    HlsApp.getInstance().logout(0)
                    dismissProgressDialog()
                }
            }
        } else {
            HlsApp.getInstance().logout(0)
        }
    }

    /**
     * 更新微信授权信息
     */
    private fun updateWxInfo() {
        if (!NetDataManager.getUserInfoBean()?.unionid.isNullOrEmpty()) {
            if (!NetDataManager.getUserInfoBean()?.firstReserveStr.isNullOrEmpty()) {
                findViewById<SettingItemView>(R.id.siv_bind_wechat).setValue("已绑定(" + NetDataManager.getUserInfoBean()?.firstReserveStr + ")")
            } else {
                findViewById<SettingItemView>(R.id.siv_bind_wechat).setValue("已绑定")
            }
        } else {
            findViewById<SettingItemView>(R.id.siv_bind_wechat).setValue("去绑定")
        }
    }

    /**
     * Delivered on the main thread, so view and dialog calls here need no thread switch. Only the
     * "wechat_auth" and "user_info" keys are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        when (eventEntity.key) {
            "wechat_auth" -> {
                // Replies that arrive while no bind started here is pending are dropped.
                if (!isThisWxLogin)
                    return
                // Values that are not a SendAuth.Resp are ignored and leave the dialog and flags
                // as they were.
                if (eventEntity.value is SendAuth.Resp) {
                    val resp = eventEntity.value as SendAuth.Resp
                    when (resp.errCode) {
                        // Denial, cancellation and every other error code each show a toast, close
                        // the dialog and clear isWxAuth.
                        BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                            //用户拒绝授权
                            ToastUtil.showToastShort("用户拒绝授权")
                            dismissProgressDialog()
                            isWxAuth = false
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            //用户取消
                            ToastUtil.showToastShort("用户取消")
                            dismissProgressDialog()
                            isWxAuth = false
                        }
                        BaseResp.ErrCode.ERR_OK -> {

                            // ERR_OK with an empty code counts as a failure. A non-empty code sets
                            // isWxAuth and sends the bind request, whose observers finish the
                            // flow.
                            if (StringUtil.isEmpty(resp.code)) {
                                ToastUtil.showToastShort("登录失败")
                                dismissProgressDialog()
                                isWxAuth = false
                            } else {
                                isWxAuth = true
                                loginViewModel.bindWechat(resp.code)
                            }
                        }
                        else -> {
                            ToastUtil.showToastShort("登录失败")
                            dismissProgressDialog()
                            isWxAuth = false
                        }
                    }
                }
            }

            "user_info" -> {
                // Redraws the WeChat row from the refreshed user info.
                updateWxInfo()
            }
        }
    }

}

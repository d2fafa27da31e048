/*
 * Runs a login screen built around WeChat authorization. The user must tick the agreement box, or
 * accept the protocol dialog, before a request starts. reqPermission may ask for the phone-state
 * permission first, but every path ends in reqWxLogin. The SDK's answer comes back as an EventBus
 * "wechat_auth" event, and a non-empty code goes to LoginViewModel, whose thirdLoginLiveData
 * either completes login and closes the screen or shows the server message. The two flags are
 * shared between reqWxLogin, onEvent and onResume to decide whether the progress dialog should
 * still be shown.
 */
package com.dallalor.zenratia.ui.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ftd.livepermissions.LivePermissions
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.mobileOneKeyLogin
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginByWechatActivity : AppBaseActivity() {

    /**
     * Set true in reqWxLogin and false when another login method is chosen; while false, onEvent
     * drops any auth event.
     */
    var isThisWxLogin = false
    /**
     * Becomes true only when a non-empty auth code arrives, which tells onResume that a server
     * call is pending rather than that the user came back with no answer.
     */
    var isWxAuth = false

    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    companion object {
        fun start(context: Context) {
            val intent: Intent
            // With one-key mobile login enabled and no pad layout, callers are sent to
            // LoginIndexActivity instead of this screen.
            if (mobileOneKeyLogin && !AppUtil.isFitPadUI()) {
                intent = Intent(context, LoginIndexActivity::class.java)
            } else {
                intent = Intent(context, LoginByWechatActivity::class.java)
            }
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initData() {
        super.initData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_login_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_other).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_user).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_private).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check).setOnClickListener(this)

        // Errors only end the progress dialog; no message is shown here.
        loginViewModel.errorLiveData.observe(this,
            Observer<LiveDataErrorBean> { dismissProgressDialog() })
        loginViewModel.thirdLoginLiveData.observe(this, Observer { userInfoBeanEntity ->
            dismissProgressDialog()
            if (userInfoBeanEntity.isSuccess) {
                // The !! means a successful response with null data throws.
                HlsApp.appContext.loginSuccess(userInfoBeanEntity.data!!)
                finish()
            } else {
                AppUtil.showRespMsgAndCode(userInfoBeanEntity)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_login_wechat -> {
                // The selected state of iv_check is the agreement flag. If it is unticked, the
                // dialog's confirm callback ticks it and continues the login, so no second tap is
                // needed.
                if (findViewById<ImageView>(R.id.iv_check).isSelected) {
                    reqPermission()
                } else {
                    LoginProtocolDialog(mThis as Activity) {
                        findViewById<ImageView>(R.id.iv_check).isSelected = true
                        reqPermission()
                    }.show()
                }
            }
            R.id.tv_login_other -> {
                // Clearing the flag makes onEvent ignore a late auth result from an earlier WeChat
                // request.
                isThisWxLogin = false
                LoginCommonActivity.start(mThis as Context)
            }
            R.id.tv_protocol_user -> {
                UserPrivateProtocolActivity.start(mThis as Context, false)
            }
            R.id.tv_protocol_private -> {
                UserPrivateProtocolActivity.start(mThis as Context, true)
            }
            // The icon and its label both toggle the same selected state.
            R.id.iv_check, R.id.tv_check -> {
                findViewById<ImageView>(R.id.iv_check).isSelected =
                    !findViewById<ImageView>(R.id.iv_check).isSelected
            }
        }
    }

    private fun reqPermission() {
        val ss = arrayOf(Manifest.permission.READ_PHONE_STATE)
        if (AppUtil.hasAllPermission(ss)) {
            reqWxLogin()
        } else {
            // A permanently denied permission gets no system prompt, and login goes on without it.
            if (AppUtil.isForbidPermission(Manifest.permission.READ_PHONE_STATE)) {
                //被禁止后不再弹系统授权框
                reqWxLogin()
            } else {
                //如果没被彻底拒绝，弹框询问是否前往授权
                val dialog = IDialog.getInstance().showChooseDialog(
                    mThis,
                    null,
                    "需要获取手机识别码（如Android ID）以防止您的账号被异常登录使用,不会向任何第三方提供您的信息,是否前往获取",
                    true,
                    "拒绝",
                    "同意"
                ) { which ->
                    if (IDialog.YES == which) {
                        if (!isFinishing) {
                            LivePermissions(mThis as AppCompatActivity)
                                .requestArray(ss)
                                .observe(mThis as LifecycleOwner, Observer { permission ->
                                    reqWxLogin()
                                })
                        }
                    } else {
                        reqWxLogin()
                    }
                }
                // The dialog cannot be dismissed without a choice, so one of the two branches
                // always leads toward reqWxLogin.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun reqWxLogin() {
        if (NetworkUtil.isNetworkAvailable()) {
            isThisWxLogin = true
            // Resetting the flag keeps a code from an earlier attempt from affecting onResume.
            isWxAuth = false
            // The progress dialog appears only when auth() returns true, but isThisWxLogin stays
            // true either way.
            if (WeChatUtil.auth()) {
                showProgressDialog()
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_by_wechat
    }

    override fun onResume() {
        super.onResume()
        // Returning from WeChat resumes this activity. If no code has arrived (for example after a
        // back press), the dialog is cleared; if a code has arrived, it stays up until
        // thirdLoginLiveData or errorLiveData fires.
        if (isThisWxLogin && !isWxAuth) {
            dismissProgressDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "wechat_auth" -> {
                if (!isThisWxLogin) {
                    return
                }
                // The as? cast yields null for any other value type, and the run block is then
                // skipped.
                val resp = event.value as? SendAuth.Resp
                resp?.run {
                    when (errCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            LogUtil.writeDebug("resp.code:" + resp.code)
                            // A success code with an empty auth code is treated as a failed login.
                            if (StringUtil.isEmpty(resp.code)) {
                                ToastUtil.showToastShort("登录失败")
                                dismissProgressDialog()
                                isWxAuth = false
                            } else {
                                isWxAuth = true
                                // The result arrives later through thirdLoginLiveData, observed in
                                // bindEvent.
                                loginViewModel.thirdPartyRegisterOrLogin(resp.code)
                            }
                        }
                        BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                            isWxAuth = false
                            ToastUtil.showToastShort("用户拒绝授权")
                            dismissProgressDialog()
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            isWxAuth = false
                            ToastUtil.showToastShort("用户取消")
                            dismissProgressDialog()
                        }
                        else -> {
                            // Any other error code is reported with the generic failure toast.
                            isWxAuth = false
                            ToastUtil.showToastShort("登录失败")
                            dismissProgressDialog()
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}

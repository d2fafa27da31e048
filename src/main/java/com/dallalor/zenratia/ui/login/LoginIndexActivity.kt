/*
 * Runs the one-key phone login. initData makes the auth helper with a token listener, styles the
 * auth page through BaseUIConfig and asks for a token. Token callbacks are handled on the main
 * thread. A CODE_SUCCESS token goes to GlobalScopeNetManager.mobileOneKeyLogin, and onEvent
 * handles the login reply event. A failed token (other than the user cancelling) and the
 * other-login link both replace this screen with LoginByWechatActivity.
 */
package com.dallalor.zenratia.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.ui.login.onekey.BaseUIConfig
import com.dallalor.zenratia.util.AppUtil
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ResultCode
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 本机号码一键登录入口 (LoginByWechatActivity.start opens it while one-key login is on).
 * The operator's auth page asks for a token; GlobalScopeNetManager.mobileOneKeyLogin trades it for
 * the user. When the operator service can't give a token, the other login screens take over.
 */
class LoginIndexActivity : AppBaseActivity() {

    // Read by LoginCommonActivity to close the auth page once another way has logged in.
    var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    private var mUIConfig: BaseUIConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_index
    }

    override fun initData() {
        super.initData()
        // Each callback is moved onto the main thread, because the handlers below dismiss dialogs,
        // show toasts and start activities.
        val helper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            override fun onTokenSuccess(ret: String?) {
                runOnUiThread { this@LoginIndexActivity.onTokenSuccess(ret) }
            }

            override fun onTokenFailed(ret: String?) {
                runOnUiThread { this@LoginIndexActivity.onTokenFailed(ret) }
            }
        })
        mPhoneNumberAuthHelper = helper
        // The page style is set on the helper before the token request, so the auth page opens
        // with it.
        mUIConfig = BaseUIConfig.init(BaseUIConfig.TYPE_CUSTOM_XML, this, helper)
        mUIConfig?.configAuthPage()
        showProgressDialog()
        // The progress dialog stays until the auth page reports it started or the request fails.
        // 5000 is the timeout in milliseconds.
        helper.getLoginToken(this, 5000)
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<View>(R.id.tv_login_other).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.tv_login_other) {
            gotoOtherLogin()
        }
    }

    private fun onTokenSuccess(ret: String?) {
        // An unparsable reply is ignored, and codes other than the two below change nothing.
        val tokenRet = TokenRet.fromJson(ret) ?: return
        when (tokenRet.code) {
            // The auth page is up; the user now taps its login button.
            ResultCode.CODE_START_AUTHPAGE_SUCCESS -> dismissProgressDialog()
            ResultCode.CODE_SUCCESS -> {
                // Without network the token is not used and the auth page stays open, so its login
                // button can be tapped again.
                if (NetworkUtil.isNetworkAvailable()) {
                    showProgressDialog()
                    GlobalScopeNetManager.mobileOneKeyLogin(tokenRet.token)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    private fun onTokenFailed(ret: String?) {
        dismissProgressDialog()
        val tokenRet = TokenRet.fromJson(ret)
        LogUtil.writeDebug("一键登录失败:$ret")
        // Every failure closes the auth page first; then the screen either finishes or hands over.
        mPhoneNumberAuthHelper?.quitLoginPage()
        // The user closing the auth page only leaves; any other failure falls back to the other
        // ways to log in.
        if (tokenRet?.code == ResultCode.CODE_ERROR_USER_CANCEL) {
            finish()
        } else {
            // A reply that cannot be parsed also falls back, with the default message.
            ToastUtil.showToastShort(tokenRet?.msg ?: "一键登录失败，请使用其他方式登录")
            gotoOtherLogin()
        }
    }

    private fun gotoOtherLogin() {
        // This screen finishes, so Back from the other login screen does not come back here.
        startActivity(Intent(this, LoginByWechatActivity::class.java))
        finish()
    }

    @Suppress("UNCHECKED_CAST")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "mobile_one_key_login" -> {
                dismissProgressDialog()
                // The cast checks only BaseEntity, not its type argument, hence the suppressed
                // warning. A value of another type leaves the screen as it is, with the dialog
                // already closed.
                val entity = event.value as? BaseEntity<UserInfoBean> ?: return
                val user = entity.data
                if (entity.isSuccess && user != null) {
                    // Success needs both the flag and a user: the auth page closes, the app
                    // records the login and the screen finishes. Otherwise the server's message
                    // shows and the auth page stays open.
                    mPhoneNumberAuthHelper?.quitLoginPage()
                    HlsApp.appContext.loginSuccess(user)
                    finish()
                } else {
                    AppUtil.showRespMsgAndCode(entity)
                }
            }
            "mobile_one_key_login_ex" -> dismissProgressDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared so a late token callback cannot reach this destroyed activity;
        // then the helper reference is dropped.
        mPhoneNumberAuthHelper?.setAuthListener(null)
        mPhoneNumberAuthHelper = null
    }
}

/*
 * Runs the phone login screen, which switches one input field between verification-code and
 * password modes, sends SMS or voice codes with a countdown, and can also start WeChat
 * authorization. The submit, send-code and WeChat buttons first require the protocol checkbox.
 * Login and WeChat go through reqPermission, which asks for READ_PHONE_STATE but goes on to
 * reqLogin or reqWxLogin whatever the answer. Results come back through LoginViewModel LiveData
 * observed in initData and bindEvent, while the WeChat auth reply arrives as an EventBus event in
 * onEvent, which passes the code to the view model. loginType, showVoiceCode and forbidVoiceCode
 * are shared by updateView, the countdown timer and the observers.
 */
package com.dallalor.zenratia.ui.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.base.ActivityTask
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.VERIFY_CODE_TIME
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

import kotlinx.android.synthetic.main.activity_login_common.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also acts as the TextWatcher for et_pwd, while et_phone gets its own anonymous watcher with the
 * same check, so submit is enabled only when both trimmed fields are non-empty.
 */
class LoginCommonActivity : AppBaseActivity(), TextWatcher {

    /**
     * Created on first access; ViewModelProvider(this) gives back the same LoginViewModel for this
     * activity across configuration changes.
     */
    private val loginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    companion object {
        /**
         * Reset to false in onDestroy after it is read, so a caller must set it again before each
         * start for the cancel event to be sent.
         */
        var loginResp = false//为true时，页面关闭且未登录则发送login_cancel事件
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginCommonActivity::class.java))
        }
    }

    private var timer: CountDownTimer? = null
    /**
     * Starts at 0, so the first updateView(2) in initData is not skipped by its equality guard.
     */
    var loginType = 0//1 账号密码 2 验证码
    var showPW = true
    /**
     * Once the user taps the eye icon, switching back to password mode no longer forces the
     * password hidden.
     */
    var isChangedPW = false//密码显示状态是否改变过
    var thirdType = 0//第三方账号 1微信
    var isWxAuth = false//是否是微信登录授权
    /**
     * Together with isWxAuth this lets onResume close the progress dialog when the user comes back
     * from WeChat before any auth code has arrived.
     */
    var isThisWxLogin = false//是否是微信登录
    var showVoiceCode = false//是否显示语音验证码
    var forbidVoiceCode = false//是否禁止语音验证码

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_common
    }

    override fun initData() {
        super.initData()
        initTabStrip()
        // The screen opens in code mode; this runs because loginType is still 0.
        updateView(2)

        // Prefills the phone number stored under the "phone" key, or an empty string if none is
        // stored.
        et_phone.setText(
            SharePreferencesUtil.getString(
                "phone", ""
            )
        )
        // Stays disabled until a text watcher sees a non-empty phone and a non-empty code or
        // password.
        tv_submit.isEnabled = false
        //登录成功
        loginViewModel.loginLiveData.observe(this) {
            // If the one-key login page of LoginIndexActivity is still open, it is closed before
            // loginSuccess; then this activity and every LoginByWechatActivity and
            // LoginIndexActivity instance are finished.
            var loginActiviy =
                ActivityTask.getInstance().getActivityByClass(LoginIndexActivity::class.java)
            val indexAct = loginActiviy as? LoginIndexActivity
            if (indexAct?.mPhoneNumberAuthHelper != null) {
                LogUtil.writeDebug("退出一键登录")
                indexAct?.mPhoneNumberAuthHelper?.quitLoginPage()
            }
            HlsApp.appContext.loginSuccess(it)
            finish()
            ActivityTask.getInstance().finishAllActivity(LoginByWechatActivity::class.java)
            ActivityTask.getInstance().finishAllActivity(LoginIndexActivity::class.java)
        }
        //登录失败
        loginViewModel.errorLiveData.observe(this){
            // Only the progress dialog is closed here; no error message is shown by this observer.
            dismissProgressDialog()
        }

    }

    private fun initTabStrip() {
        val tabs = ArrayList<String>()
        tabs.add("验证码登录")
        tabs.add("账号密码登录")
        val widthPixels = resources.displayMetrics.widthPixels
        psts.setScrollOffset(widthPixels * 2 / 2)
        psts.setTabs(tabs)

        // The listener ignores which tab was picked and flips the mode instead: loginType 1
        // becomes 2, any other value becomes 1.
        psts.setOnTabChangedListener {
            if (loginType == 1) {
                updateView(2)
            } else {
                updateView(1)
            }
            true
        }

    }

    /**
     * Reconfigures the shared field et_pwd for mode 1 (password) or 2 (code). It returns early
     * when the mode is unchanged, so a repeated call does not clear the field. Otherwise et_pwd is
     * emptied and loginType is set last.
     */
    private fun updateView(type: Int) {
        if (loginType == type) return
        when (type) {
            1 -> {//密码登录
                tv_no_rcv_msg_tips.visibility = View.GONE
                tv_label_pwd_code.text = "密码"
                iv_pwd_see.visibility = View.VISIBLE
                tv_code.visibility = View.GONE
                view_divider_code.visibility = View.GONE
                tv_forget_pwd.visibility = View.VISIBLE
                tv_voice_code.visibility = View.GONE
                et_pwd.hint = "请输入密码"
                if (showPW) {
                    et_pwd.inputType =
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    et_pwd.inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
                // Until the eye icon has been used, entering password mode forces the password
                // hidden, because changePWshow(true) sets showPW to false.
                if (!isChangedPW) {
                    changePWshow(true)
                }
            }
            2 -> {//验证码登录
                tv_no_rcv_msg_tips.visibility = View.VISIBLE
                tv_label_pwd_code.text = "验证码"
                iv_pwd_see.visibility = View.GONE
                tv_code.visibility = View.VISIBLE
                view_divider_code.visibility = View.VISIBLE
                tv_forget_pwd.visibility = View.GONE
                tv_code.text = "发送验证码"
                et_pwd.hint = "请输入验证码"
                et_pwd.inputType = InputType.TYPE_CLASS_NUMBER
                // The voice link appears only after a countdown has finished at least once and the
                // server has not forbidden it; INVISIBLE keeps its layout space.
                if (showVoiceCode && !forbidVoiceCode) {
                    tv_voice_code.visibility = View.VISIBLE
                } else {
                    tv_voice_code.visibility = View.INVISIBLE
                }


            }
        }
        // Clearing fires afterTextChanged, which disables submit until new text is typed.
        et_pwd.setText("")
        loginType = type
    }

    /**
     * With true the password is forced hidden; with the default false the current state is
     * inverted. Example: showPW true and changePWshow() gives false, plain password input and the
     * hide icon. The cursor is put back at the end after each inputType change.
     */
    private fun changePWshow(showPW: Boolean = false) {
        this.showPW = if (showPW) false else !this.showPW
        if (this.showPW) {
            this.et_pwd.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            this.et_pwd.setSelection(et_pwd.length())
            this.iv_pwd_see.setImageResource(R.drawable.icon_pwd_show)
        } else {
            this.et_pwd.inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            this.et_pwd.setSelection(et_pwd.length())
            this.iv_pwd_see.setImageResource(R.drawable.icon_pwd_hide)
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        this.iv_pwd_see.setOnClickListener(this)
        this.tv_code.setOnClickListener(this)
        this.tv_submit.setOnClickListener(this)
        this.ll_wechat_login.setOnClickListener(this)
        this.tv_forget_pwd.setOnClickListener(this)
        this.iv_check.setOnClickListener(this)
        this.tv_check.setOnClickListener(this)
        this.tv_protocol_user.setOnClickListener(this)
        this.tv_protocol_private.setOnClickListener(this)
        this.tv_voice_code.setOnClickListener(this)
        this.et_pwd.addTextChangedListener(this)
        this.tv_no_rcv_msg_tips.setOnClickListener(this)
        // Same enable rule as afterTextChanged below, but reacting to edits of the phone field.
        this.et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                var phone = this@LoginCommonActivity.et_phone.text.toString().trim()
                val pwd = this@LoginCommonActivity.et_pwd.text.toString().trim()
                this@LoginCommonActivity.tv_submit.isEnabled = phone.isNotEmpty() && pwd.isNotEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        //注册或登录
        this.loginViewModel.thirdLoginLiveData.observe(this) {
            dismissProgressDialog()
            if (it.isSuccess()) {
                var loginActiviy =
                    ActivityTask.getInstance().getActivityByClass(LoginIndexActivity::class.java)
                val indexAct = loginActiviy as? LoginIndexActivity
                if (indexAct?.mPhoneNumberAuthHelper != null) {
                    LogUtil.writeDebug("退出一键登录")
                    indexAct?.mPhoneNumberAuthHelper?.quitLoginPage()
                }
                HlsApp.appContext.loginSuccess(it.data!!)
                ActivityTask.getInstance().finishAllActivity(LoginByWechatActivity::class.java)
                ActivityTask.getInstance().finishAllActivity(LoginIndexActivity::class.java)
                finish()
            } else {
                AppUtil.showRespMsgAndCode(it)
            }

        }
        //发送验证码反馈
        this.loginViewModel.sendVCodeLiveData.observe(this) {
            // A non-empty map whose "show" entry equals "1" sets forbidVoiceCode; a null or empty
            // reply keeps the earlier value. Once forbidden, the voice link is hidden at once.
            if (it != null && it.isNotEmpty()) {
                forbidVoiceCode = it["show"] == "1"
            }
            if (forbidVoiceCode) {
                tv_voice_code.visibility = View.INVISIBLE
            }
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Watcher for et_pwd; it applies the same rule as the phone watcher.
     */
    override fun afterTextChanged(s: Editable?) {
        var phone = this.et_phone.text.toString().trim()
        val pwd = this.et_pwd.text.toString().trim()
        this.tv_submit.isEnabled = phone.isNotEmpty() && pwd.isNotEmpty()

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_act_back -> {
                finish()
            }
            R.id.iv_pwd_see -> {
                isChangedPW = true
                changePWshow()
            }

            // Both send buttons share the protocol check, and the clicked view is passed on so
            // reqVerifyCode can tell SMS from voice.
            R.id.tv_code,
            R.id.tv_voice_code -> {

                if (iv_check.isSelected) {
                    reqVerifyCode(v)
                } else {
                    // The dialog callback ticks the checkbox and then continues the same action,
                    // so agreeing needs no second tap.
                    LoginProtocolDialog(mThis) {
                        iv_check.isSelected = true
                        reqVerifyCode(v)
                    }.show()
                }

            }
            R.id.tv_submit -> {
                if (iv_check.isSelected) {
                    // Type 1 is phone login; type 2 is WeChat login.
                    reqPermission(1)
                } else {
                    LoginProtocolDialog(mThis) {
                        iv_check.isSelected = true
                        reqPermission(1)
                    }.show()
                }
            }
            R.id.ll_wechat_login -> {
                if (iv_check.isSelected) {
                    reqPermission(2)
                } else {
                    LoginProtocolDialog(mThis) {
                        iv_check.isSelected = true
                        reqPermission(2)
                    }.show()
                }
            }
            R.id.tv_forget_pwd -> {
                val context: Context = this
                val intent = Intent(context, ForgetPwdActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }

            R.id.tv_check,
            R.id.iv_check -> {
                iv_check.isSelected = !iv_check.isSelected
            }
            R.id.tv_protocol_user -> {
                UserPrivateProtocolActivity.start(mThis, false)
            }
            R.id.tv_protocol_private -> {
                UserPrivateProtocolActivity.start(mThis, true)
            }
            R.id.tv_no_rcv_msg_tips -> {
                // The span colors the four characters starting where 重启手机 is found, so startIndex
                // + 4 matches that substring's length.
                var str =
                    "与运营商连接不稳定，重启手机可以重新连接并接收验证码，您可填写验证码进行后续操作。"
                var noRcvCodeStr = SpannableString(str)
                var startIndex = str.indexOf("重启手机")
                var startColor =
                    resources.getColor(R.color.main_red)
                noRcvCodeStr.setSpan(
                    ForegroundColorSpan(startColor),
                    startIndex,
                    startIndex + 4,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                IDialog.getInstance()
                    .showMessageDialog(
                        mThis, "收不到验证码怎么办?",
                        noRcvCodeStr, "我已知晓", true
                    ) { _ ->

                }


            }
        }
    }

    //检查权限
    private fun reqPermission(type: Int) {
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )

        // Login goes on at once when the permission is already granted or forbidden; only
        // otherwise is the explanation dialog shown.
        if (AppUtil.hasAllPermission(permissions)) {
            if (type == 1) {
                reqLogin()
            } else {
                reqWxLogin()
            }
            return
        }

        //检查是否禁止了权限
        if (AppUtil.isForbidPermission(Manifest.permission.READ_PHONE_STATE)) {
            if (type == 1) {
                reqLogin()
            } else {
                reqWxLogin()
            }
            return
        }

        // Whatever the user picks, login goes on: YES first asks the system and its observer then
        // runs on grant or denial, while any other choice continues directly.
        val dialog = IDialog.getInstance()
            .showChooseDialog(
                mThis,
                null,
                "需要获取手机识别码（如Android ID）以防止您的账号被异常登录使用,不会向任何第三方提供您的信息,是否前往获取",
                true,
                "拒绝", "同意"
            ) { which ->
                when (which) {
                    IDialog.YES -> {
                        // Nothing is requested once the activity is finishing, so no login starts
                        // in that case.
                        if (!isFinishing) {
                            LivePermissions(mThis as AppCompatActivity)
                                .requestArray(permissions)
                                .observe(
                                    mThis as LifecycleOwner
                                ) { //允许或者拒绝授权都会执行,直接进入
                                    if (type == 1) {
                                        reqLogin()
                                    } else {
                                        reqWxLogin()
                                    }
                                }
                        }
                    }
                    else -> {
                        if (type == 1) {
                            reqLogin()
                        } else {
                            reqWxLogin()
                        }
                    }
                }
            }
        // The dialog can only be left through one of its two buttons, so one of the login paths
        // always follows.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * 微信登陆
     */
    private fun reqWxLogin() {
        // Marks a fresh WeChat attempt so onEvent accepts the reply and onResume can clear the
        // dialog. The progress dialog is shown only when WeChatUtil.auth() returns true.
        if (NetworkUtil.isNetworkAvailable()) {
            thirdType = 1
            isThisWxLogin = true
            isWxAuth = false
            if (WeChatUtil.auth()) {
                showProgressDialog()
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }

    }

    /**
     * 手机登录
     */
    private fun reqLogin() {
        // Cleared first so that a late WeChat event is ignored by onEvent.
        isThisWxLogin = false
        if (NetworkUtil.isNetworkAvailable()) {
            val phone = this.et_phone.text.toString().trim()
            if (StringUtil.isChinaMobile(phone)) {
                //请求登录
                showProgressDialog(false)
                // et_pwd is shared: in mode 1 its text is sent as the password, otherwise as the
                // verification code.
                if (loginType == 1) {
                    this.loginViewModel.mobilePwdLogin(
                        phone, this.et_pwd.text.toString().trim()
                    )
                } else {
                    this.loginViewModel.mobileVCodeLogin(
                        phone, this.et_pwd.text.toString().trim()
                    )
                }

            } else {
                ToastUtil.showToastShort("手机号有误")
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }


    /**
     * The countdown starts before the request is sent, so the buttons stay locked even if the
     * request fails. Type "1" is sent for tv_code and "2" for tv_voice_code.
     */
    private fun reqVerifyCode(v: View?) {
        if (NetworkUtil.isNetworkAvailable()) {
            val phone = this@LoginCommonActivity.et_phone.text.toString().trim()
            if (StringUtil.isChinaMobile(phone)) {
                startTimer(VERIFY_CODE_TIME)
                var type = "1"
                if (v?.id == R.id.tv_voice_code) {
                    type = "2"
                }
                loginViewModel.sendVerifyCode(phone, type)
            } else {
                ToastUtil.showToastShort("手机号有误")
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }

    }


    /**
     * 开始验证码发送计时器
     */
    private fun startTimer(time: Long) {
        // Cancels any running countdown so that two timers never update the same buttons.
        if (timer != null) {
            timer!!.cancel()
        }
        this.tv_code.isEnabled = false
        // Ticks once per second for VERIFY_CODE_TIME milliseconds.
        timer = object : CountDownTimer(time, DateUtils.SECOND_IN_MILLIS) {
            override fun onFinish() {

                tv_code.isEnabled = true
                tv_voice_code.isEnabled = true
                //放开语音验证码
                if (!forbidVoiceCode) {
                    showVoiceCode = true
                }
                // Text and voice visibility change only in code mode; in password mode tv_code is
                // hidden anyway.
                if (loginType == 2) {
                    tv_code.text = "获取验证码"
                    if (showVoiceCode && !forbidVoiceCode) {
                        tv_voice_code.visibility = View.VISIBLE
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (loginType == 2) {
                    // Disabled again on each tick in code mode, as both buttons stay locked until
                    // onFinish.
                    tv_code.isEnabled = false
                    tv_voice_code.isEnabled = false
                    // Adding 500 rounds to the nearest second: 59,600 ms gives 60,100 / 1000 = 60
                    // seconds, and 400 ms gives 0 seconds.
                    val s = "${(millisUntilFinished + 500) / 1000}秒"
                    tv_code.text = s
                }

            }
        }
        timer!!.start()
    }

    /**
     * 取消验证码发送计时器
     */
    private fun cancelTimer() {
        // Safe to call when no timer exists; the reference is cleared either way.
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks do not touch the views after the activity is
        // destroyed.
        cancelTimer()

        // Posts login_cancel only when a caller asked for it and loginState is still false as this
        // screen goes away.
        if (loginResp) {
            if (!loginState) {
                EventBus.getDefault()
                    .post(EventEntity("login_cancel", null))
            }
            loginResp = false
        }

    }

    override fun onResume() {
        super.onResume()
        // When the user comes back from WeChat with no accepted auth code, the dialog opened in
        // reqWxLogin is closed; with isWxAuth true it stays up while the server exchange runs.
        if (isThisWxLogin && !isWxAuth) {
            dismissProgressDialog()
        }
    }

    /**
     * Handled on the main thread. Only "wechat_auth" is acted on, and only while this screen
     * started the WeChat login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "wechat_auth" -> {//微信登录授权
                if (!isThisWxLogin) return
                // A value of any other type is ignored without feedback, and the progress dialog
                // stays up.
                val resp = event.value as? SendAuth.Resp
                if (resp != null) {
                    when (resp.errCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            LogUtil.writeDebug("resp.code:" + resp.code)
                            // An OK result with an empty code counts as a failure; only a
                            // non-empty code sets isWxAuth and goes to the server.
                            if (StringUtil.isEmpty(resp.code)) {
                                isWxAuth = false
                                ToastUtil.showToastShort("登录失败")
                                dismissProgressDialog()
                            } else {
                                isWxAuth = true
                                this.loginViewModel.thirdPartyRegisterOrLogin(resp.code)
                            }
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            ToastUtil.showToastShort("用户取消")
                            dismissProgressDialog()
                            isWxAuth = false
                        }
                        BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                            ToastUtil.showToastShort("用户拒绝授权")
                            dismissProgressDialog()
                            isWxAuth = false
                        }
                        else -> {
                            ToastUtil.showToastShort("登录失败")
                            dismissProgressDialog()
                            isWxAuth = false
                        }
                    }
                }
            }

        }
    }

}

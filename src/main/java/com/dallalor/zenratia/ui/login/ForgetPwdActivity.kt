/*
 * Runs the password-reset screen, where the user enters a phone number, an SMS or voice
 * verification code and a new password. Text watchers keep the submit button enabled only while
 * all three fields are non-empty. Each phone edit clears isRegister and, for a number that passes
 * isChinaMobile, asks LoginViewModel whether it is registered; the answer arrives through
 * LiveData. The code buttons check the number, start a countdown that disables both buttons and
 * request a code, while submit checks password strength before sending the reset. The countdown is
 * cancelled in onDestroy.
 */
package com.dallalor.zenratia.ui.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.ActivityTask
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.VERIFY_CODE_TIME
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPwdActivity : AppBaseActivity(), TextWatcher {

    override fun getLayoutResId(): Int = R.layout.activity_forget_pwd

    private val loginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initData() {
        super.initData()

        // showPW starts true, so this first toggle sets it to false and the password field opens
        // hidden with the hide icon.
        changePWshow()

        // Starts disabled; only the afterTextChanged watchers turn it back on.
        tv_submit.isEnabled = false

        if (loginState) {
            // 如果是登录状态
            var phone = SharePreferencesUtil.getString("phone")
            // A stored phone locks the field to that number and marks it registered. The
            // code-request check also passes through loginState, whatever isRegister holds.
            if (phone.length > 0) {
                et_phone.isEnabled = false
                isRegister = true
                et_phone.setText(phone)
                // Removes all four compound drawables from the locked field.
                et_phone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_code.setOnClickListener(this)
        tv_voice_code.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        iv_pwd_see.setOnClickListener(this)
        tv_no_rcv_msg_tips?.setOnClickListener(this)
        et_code.addTextChangedListener(this)
        et_pwd.addTextChangedListener(this)
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // 输入手机号后查询该号码是否已注册
                isRegister = false
                val phoneStr = et_phone.text.toString().trim()

                if (StringUtil.isChinaMobile(phoneStr)) {
                    loginViewModel.isRegister(phoneStr)
                }
                // Applies the same enabling rule as the activity's own afterTextChanged, because
                // this listener replaces that one for the phone field.
                et_pwd.run {
                    val pwd = text.toString().trim()
                    val phone = et_phone.text.toString().trim()
                    val code = et_code.text.toString().trim()
                    tv_submit.isEnabled = pwd.isNotEmpty() && phone.isNotEmpty() && code.isNotEmpty()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        et_code.addTextChangedListener(this)

        // Any error closes the progress dialog that submit opened.
        loginViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }

        loginViewModel.isRegisterLiveData.observe(this) {
            this.isRegister = it
        }
        loginViewModel.notRegisterMsgLiveData.observe(this) {
            this.notRegisterMsg = it
        }
        // On a successful reset, every tracked activity is finished except these two classes, and
        // that includes this screen.
        loginViewModel.resetPwdByCodeLiveData.observe(this) {
            val tempList = ArrayList<Class<*>>()
            tempList.add(MainGroupActivity::class.java)
            tempList.add(LoginCommonActivity::class.java)
            ActivityTask.getInstance().finishAllBut(tempList)
        }
        // A "show" value of "1" forbids voice codes. A null or empty map keeps the previous flag,
        // and no path sets it back to false.
        loginViewModel.sendVCodeLiveData.observe(this) {
            if (it != null && it.isNotEmpty()) {
                forbidVoiceCode = it["show"] == "1"
            }

            if (forbidVoiceCode)
                tv_voice_code.visibility = View.INVISIBLE
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.iv_back -> finish()
            R.id.iv_pwd_see -> changePWshow()
            // Both buttons share one path; the view id picks type "2" for voice and "1" for SMS.
            R.id.tv_code, R.id.tv_voice_code ->        // 获取验证码
                if (NetworkUtil.isNetworkAvailable()) {
                    val mobile = et_phone.text.toString().trim()
                    if (!StringUtil.isChinaMobile(mobile)) {
                        ToastUtil.showToastShort("手机号有误")
                        return
                    }
                    // Unregistered numbers are refused unless logged in. The toast text is
                    // whatever notRegisterMsgLiveData last delivered, or the default otherwise.
                    if (!isRegister && !loginState) {
                        ToastUtil.showToastShort(notRegisterMsg)
                        return
                    }

                    // The countdown starts before the request is sent, so both buttons stay
                    // disabled even if sending fails.
                    startTimer(VERIFY_CODE_TIME) // 倒计时
                    et_code.setText("")
                    val type = if (view?.id == R.id.tv_voice_code) "2" else "1"
                    loginViewModel.sendVerifyCode(et_phone.text.toString().trim(), type, "resetPsw")

                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            R.id.tv_submit ->         // 提交
                if (NetworkUtil.isNetworkAvailable()) {
                    val pwd = et_pwd.text.toString().trim()
                    // A strength score below 1 is rejected with a toast. An isValidPwd failure
                    // below returns without any message from this method.
                    if (StringUtil.checkPwdStrength(pwd, null) < 1) {
                        ToastUtil.showToastShort("密码太简单")
                        return
                    }

                    if (!StringUtil.isValidPwd(pwd)) {
                        return
                    }
                    showProgressDialog(false)
                    loginViewModel.resetPwdByCode(
                            et_phone.text.toString().trim(),
                            et_code.text.toString().trim(),
                            pwd
                    )
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            R.id.tv_no_rcv_msg_tips -> {
                val text = "与运营商连接不稳定，重启手机可以重新连接并接收验证码，您可填写验证码进行后续操作。"
                val tempSpan = SpannableString(text)
                // The span runs from startIndex to startIndex + 4, which colours the
                // four-character phrase 重启手机 in main_red.
                val startIndex = text.indexOf("重启手机")
                tempSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_red)), startIndex, startIndex + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                IDialog.getInstance().showMessageDialog(mThis, "收不到验证码怎么办?", tempSpan, "我已知晓", true) {}
            }
            else -> {
            }
        }
    }

    // Written by the phone watcher, by isRegisterLiveData and by initData, and read only by the
    // code-request check.
    var isRegister = false// 记录该手机号是否注册

    // Replaced by the server message from notRegisterMsgLiveData when one arrives.
    var notRegisterMsg = "您输入的电话未注册"
    /**
     *  EditText监听器
     */

    override fun afterTextChanged(p0: Editable?) {
        // Shared by the code and password fields; submit needs all three trimmed values to be
        // non-empty.
        val pwd = et_pwd.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val code = et_code.text.toString().trim()
        tv_submit.isEnabled = pwd.isNotEmpty() && phone.isNotEmpty() && code.isNotEmpty()
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    // 密码可见与不可见
    var showPW = true

    // Also checked in the countdown's onFinish, so a forbidden voice button is not shown again.
    var forbidVoiceCode = false

    // Each call flips showPW, then sets the input type and icon to match.
    private fun changePWshow() {
        showPW = !showPW
        if (showPW) {// 密码可见
            et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // Moves the caret to the end after the input type changes.
            et_pwd.setSelection(et_pwd.length())
            iv_pwd_see.setImageResource(R.drawable.icon_pwd_show)
        } else {// 密码不可见
            et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            et_pwd.setSelection(et_pwd.length())
            iv_pwd_see.setImageResource(R.drawable.icon_pwd_hide)
        }
    }

    private var timer: CountDownTimer? = null

    private fun startTimer(time: Long) {
        // Cancels any running countdown so only one timer updates the buttons.
        if (timer != null) {
            timer!!.cancel()
        }
        tv_code.isEnabled = false
        tv_voice_code.isEnabled = false

        // The total time is in milliseconds, with one tick per second.
        timer = object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_voice_code.isEnabled = true
                tv_code?.text = "获取验证码"
                if (!forbidVoiceCode)
                    tv_voice_code.visibility = View.VISIBLE
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code?.isEnabled = false
                tv_voice_code.isEnabled = false
                // Adding 500 before the integer division rounds to the nearest second. For
                // example, 59600 ms gives 60100 / 1000 = 60, shown as "60秒".
                tv_code?.text = ((millisUntilFinished + 500) / 1000).toString() + "秒"
            }
        }
        timer!!.start()
    }

    /** 取消倒计时  */
    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its callbacks do not touch views after the activity is destroyed.
        cancelTimer()
    }

}

/*
 * Lets the user bind or unbind a mobile number by requesting a verification code and then
 * submitting it together with the number. initData reads the action from the launching intent and
 * subscribes to the LoginViewModel results. onClick checks the network and the number format
 * before calling sendVerifyCode or bindMobile. Two text watchers enable submit only when both
 * fields are filled. A CountDownTimer locks the code buttons between requests, and the send-code
 * response decides whether the voice-code button may reappear when the countdown ends.
 */
package com.dallalor.zenratia.ui.me

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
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
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.VERIFY_CODE_TIME
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_modify_phone.*

class BindMobileActivity : AppBaseActivity(), TextWatcher {

    // Created on first access and scoped to this activity, so the observers registered in initData
    // and the calls made in onClick share one instance.
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    // Kept so a new request can cancel the running countdown and onDestroy can stop it.
    private var timer: CountDownTimer? = null

    // Set from the send-code response; while true it hides the voice-code button and stops
    // onFinish from showing it again. An empty or null response keeps the earlier value.
    var forbidVoiceCode = false

    var action = "1"  //1 绑定，2 解绑

    override fun getLayoutResId(): Int {
        return R.layout.activity_modify_phone
    }

    override fun initData() {
        super.initData()
        titlebar.setTitle("绑定手机号")
        tv_submit.isEnabled = false
        // Precondition: the activity must be opened through start, which puts the "arg" extra; if
        // the extra is missing, the !! throws.
        action = intent.getStringExtra("arg")!!
        // On success the trimmed phone text is written to the cached user info and to preferences,
        // then VerifyOldPhoneActivity instances are finished along with this screen.
        loginViewModel.bindTelLiveData.observe(this, {
            ToastUtil.showToastShort("绑定成功")
            NetDataManager.getUserInfoBean()?.mobile = et_phone.text.toString().trim()
            SharePreferencesUtil.saveString("phone", et_phone.text.toString().trim())
            ActivityTask.getInstance().finishAllActivity(VerifyOldPhoneActivity::class.java)
            finish()
        })
        // Dismisses the progress dialog shown by tv_submit, so the user can try again after a
        // failed request.
        loginViewModel.errorLiveData.observe(this, { dismissProgressDialog() })
        loginViewModel.sendVCodeLiveData.observe(this, {
            if (it != null && it.isNotEmpty()) {
                // Only a "show" value of exactly "1" forbids voice codes; any other value in a
                // non-empty response allows them again.
                forbidVoiceCode = it["show"] == "1"
            }
            if (forbidVoiceCode) {
                tv_voice_code.visibility = View.INVISIBLE
            }
        })
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_code.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_voice_code.setOnClickListener(this)
        tv_no_rcv_msg_tips.setOnClickListener(this)
        // Runs the same check as this activity's own afterTextChanged but is registered on the
        // phone field, so editing either field updates the submit button.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val phone = et_phone.text.toString().trim()
                val vCode = et_code.text.toString().trim()
                tv_submit.isEnabled = phone.isNotEmpty() && vCode.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        })
        et_code.addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_code, R.id.tv_voice_code -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (StringUtil.isChinaMobile(et_phone.text.toString().trim())) {
                        // The countdown starts and the code field is cleared before the request
                        // goes out, so both code buttons stay locked even if the request fails.
                        startTimer(VERIFY_CODE_TIME)
                        et_code.setText("")
                        // respMode is "2" when the voice button was tapped and "1" for the normal
                        // code button; sendType follows action, where "2" picks the unbind code.
                        val respMode = if (R.id.tv_voice_code == v?.id) "2" else "1"
                        val sendType = if (action == "2") "unBandCode" else "bandCode"
                        loginViewModel.sendVerifyCode(
                            et_phone.text.toString().trim(),
                            respMode, sendType
                        )
                    } else {
                        ToastUtil.showToastShort("手机号有误")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            R.id.tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val phone = et_phone.text.toString().trim()
                    if (StringUtil.isChinaMobile(phone)) {
                        // The dialog cannot be cancelled by the user; errorLiveData dismisses it,
                        // and success finishes the activity.
                        showProgressDialog(false)
                        loginViewModel.bindMobile(
                            phone, et_code.text.toString().trim(),
                            action, VerifyOldPhoneActivity.respCode
                        )
                    } else {
                        ToastUtil.showToastShort("手机号有误")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            R.id.tv_no_rcv_msg_tips -> {
                val msg = "与运营商连接不稳定，重启手机可以重新连接并接收验证码，您可填写验证码进行后续操作。"
                val spannableString = SpannableString(msg)
                // The message is a constant, so indexOf finds the keyword, and index + 4 spans its
                // four characters.
                val index = msg.indexOf("重启手机", 0, false)
                spannableString.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.main_red)),
                    index, index + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The confirm callback is empty, so the dialog only informs the user.
                IDialog.getInstance().showMessageDialog(
                    mThis, "收不到验证码怎么办?", spannableString,
                    "我已知晓", true
                ) {

                }
            }
        }
    }

    // Disables both code buttons for ms milliseconds, with a tick every 1000 ms; any earlier
    // countdown is cancelled first so two timers never write the label.
    private fun startTimer(ms: Long) {
        timer?.cancel()
        tv_code.isEnabled = false
        tv_voice_code.isEnabled = false
        timer = object : CountDownTimer(ms, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                tv_code.isEnabled = false
                tv_voice_code.isEnabled = false
                // Adding 500 before dividing rounds to the nearest second, e.g. 59600 ms left
                // shows 60 rather than 59.
                tv_code.text = ((millisUntilFinished + 500) / 1000).toString() + "秒"
            }

            override fun onFinish() {
                tv_code.isEnabled = true
                tv_voice_code.isEnabled = true
                tv_code.text = "获取验证码"
                // The voice button returns only if the send-code response has not forbidden it.
                if (!forbidVoiceCode) {
                    tv_voice_code.visibility = View.VISIBLE
                }
            }

        }.start()
    }

    // Also called from onDestroy, so tick callbacks cannot reach the views after the activity is
    // gone.
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    // Called for et_code changes; enables submit only when both trimmed fields are non-empty.
    override fun afterTextChanged(s: Editable?) {
        val phone = et_phone.text.toString().trim()
        val vCode = et_code.text.toString().trim()
        tv_submit.isEnabled = phone.isNotEmpty() && vCode.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    companion object {
        //start activity
        //action为"1"表示绑定手机，"2"表示解绑手机
        fun start(context: Context, action: String) {
            val intent = Intent(context, BindMobileActivity::class.java)
            intent.putExtra("arg", action)
            context.startActivity(intent)
        }
    }

}

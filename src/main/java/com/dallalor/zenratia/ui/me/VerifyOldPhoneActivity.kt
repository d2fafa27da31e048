/*
 * Lets the user confirm their current phone number by requesting a text or voice code and
 * submitting it. initData shows the stored number and registers the LiveData observers, bindEvent
 * wires the buttons and the input watcher, and onClick sends the requests through LoginViewModel.
 * A countdown timer locks both code buttons between requests. A successful verification stores the
 * returned code in the companion object and opens BindMobileActivity. The voice button stays
 * hidden when the send-code response asks for it.
 */
package com.dallalor.zenratia.ui.me

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.VERIFY_CODE_TIME
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_verify_old_phone.*

class VerifyOldPhoneActivity : AppBaseActivity(),TextWatcher {

    override fun getLayoutResId()=R.layout.activity_verify_old_phone

    private val loginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }
    var oldPhone: String? = null

    // Holds the only running countdown, so a restart or onDestroy can cancel it.
    private var timer : CountDownTimer ?= null

    override fun initData() {
        super.initData()
        // Submit starts disabled; afterTextChanged enables it once a non-blank code is typed.
        tv_submit.isEnabled = false
        // The number saved under "phone" is shown here and passed to both the send-code and verify
        // requests.
        oldPhone = SharePreferencesUtil.getString("phone")
        tv_phone.text = oldPhone
        loginViewModel.sendVCodeLiveData.observe(this) {
        }
        // An error only dismisses the progress dialog; any running countdown keeps going.
        loginViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        loginViewModel.verifyOldMobileLiveData.observe(this) {
            // Kept in the companion field so other screens can read it after this one; each
            // success overwrites it.
            respCode = it
            //这里跳转到 绑定新手机
            BindMobileActivity.start(mThis,"2")
        }
        loginViewModel.sendVCodeLiveData.observe(this) {
            //是否隐藏语音验证码
            if(!it.isNullOrEmpty()){
                // Only a non-empty response updates the flag. A "show" value of "1" hides the
                // voice button, and onFinish will not show it again.
                forbidVoiceCode = it["show"] == "1"
            }
            if(forbidVoiceCode)tv_voice_code.visibility = View.INVISIBLE
        }
    }

    var forbidVoiceCode: Boolean = false

    override fun bindEvent() {
        super.bindEvent()
        tv_code.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_voice_code.setOnClickListener(this)
        // This activity is the watcher; only afterTextChanged reacts.
        et_code.addTextChangedListener(this)
        tv_no_rcv_msg_tips.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.tv_code, R.id.tv_voice_code -> {
                if(NetworkUtil.isNetworkAvailable()){
                    // The countdown starts before the request is sent and runs whatever the
                    // request's outcome.
                    startTimer(VERIFY_CODE_TIME)
                    // Clearing the field fires afterTextChanged, which disables submit again.
                    et_code.setText("")
                    var voice = "1"
                    // The same branch serves both buttons: "1" is sent for tv_code and "2" for
                    // tv_voice_code.
                    if(v?.id == R.id.tv_voice_code) voice = "2"
                    // A null number here makes !! throw, so a phone must have been saved under
                    // "phone".
                    loginViewModel.sendVerifyCode(oldPhone!!,voice,"verifyOldMobileCode")
                }else{
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            R.id.tv_submit -> {
                if(NetworkUtil.isNetworkAvailable()){
                    val code = et_code.text.toString().trim()
                    loginViewModel.verifyOldMobile(oldPhone!!, code)
                }else{
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            R.id.tv_no_rcv_msg_tips -> {
                val tips = "与运营商连接不稳定，重启手机可以重新连接并接收验证码，您可填写验证码进行后续操作。"
                val sp = SpannableString(tips)
                val index = tips.indexOf("重启手机", 0, false)
                // index + 4 is the length of the searched phrase, so only that phrase gets the
                // colour.
                sp.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_red)), index, index + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                IDialog.getInstance().showMessageDialog(mThis, "收不到验证码怎么办?", sp, "我已知晓", true) { }
            }
        }
    }

    /**
     * @param timeleft 剩余时间
     */
    private fun startTimer(timeleft : Long){
        // Cancelling first stops a second tap from leaving two timers writing the same label.
        timer?.cancel()
        tv_code.isEnabled = false
        tv_voice_code.isEnabled = false
        // Ticks every 1000 ms until timeleft (VERIFY_CODE_TIME at the call site) runs out.
        timer = object : CountDownTimer(timeleft,1000){
            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_voice_code.isEnabled = true
                tv_code.text = "获取验证码"
                // The voice button returns only if the server did not ask to hide it.
                if(!forbidVoiceCode)tv_voice_code.visibility = View.VISIBLE
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Each tick disables the buttons again, so they stay locked even if enabled in
                // between.
                tv_code.isEnabled = false
                tv_voice_code.isEnabled = false
                // Adding 500 rounds to the nearest second: 59,600 ms shows 60 and 59,400 ms shows
                // 59.
                tv_code.text = "${(millisUntilFinished + 500) / 1000}秒"
            }
        }.start()
    }

    private fun cancelTimer(){
        timer?.cancel()
        timer = null
    }

    companion object{
        var respCode = ""     //验证旧手机号后返回的code
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from touching the views after the activity is destroyed.
        cancelTimer()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Trimming keeps submit disabled for input that is only spaces.
        val content = et_code.text.toString().trim()
        tv_submit.isEnabled = content.isNotEmpty()
    }
}

/*
 * Runs the "forgot password" step that checks a phone number and its SMS code before moving on to
 * SetPwdByCodeActivity. Each edit of the phone field resets isRepeat and, for a valid number, asks
 * UserViewModel again; the view model's replies set isRepeat and realCode. Tapping the code button
 * needs isRepeat, starts a countdown, and records codeMobile. Submit compares the typed code with
 * realCode on the device, and only for the number the code was sent to. Submit is enabled only
 * while both fields are non-empty.
 */
package com.dallalor.zenratia.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.EditTextWithDel
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.VERIFY_CODE_TIME
import com.dallalor.zenratia.viewmodel.UserViewModel

/**
 * 获取手机验证码
 */
class VerifyPhoneActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_verify_phone
    }

    override fun initData() {
        super.initData()
        // Submit starts disabled until both text watchers see a phone number and a code.
        findViewById<TextView>(R.id.tv_submit).isEnabled = false
        // An error string equal to "isRepeat" marks the number as allowed to get a code. Every
        // error, that one included, closes the progress dialog.
        userViewModel.errorLiveData.observe(this) {
            if ("isRepeat" == it) {
                isRepeat = true
            }
            dismissProgressDialog()
        }
        userViewModel.isRepeatLiveData.observe(this) {
            isRepeat = it
        }
        // Holds the code the view model returns from sendVerifyCode, so submit can check it
        // without another request.
        userViewModel.sendVCodeLiveData.observe(this) {
            realCode = it
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        this.findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        this.findViewById<EditTextWithDel>(R.id.et_phone).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit makes the last lookup stale, so sending is blocked until the view model
                // replies for the new number.
                isRepeat = false
                val mobile: String = findViewById<EditTextWithDel>(R.id.et_phone)
                    .text.toString().trim()
                // The lookup runs only for numbers that pass the mobile format check, so partial
                // input causes no requests.
                if (StringUtil.isChinaMobile(mobile)) {
                    userViewModel.isRepeat(mobile, null, null)
                }
                val code =
                    findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
                findViewById<TextView>(R.id.tv_submit).isEnabled =
                    mobile.isNotEmpty() && code.isNotEmpty()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The code field uses the activity's own afterTextChanged, which only toggles submit and
        // never starts a lookup.
        findViewById<EditTextWithDel>(R.id.et_code).addTextChangedListener(this)
    }

    /**
     * One countdown at a time; cancelled on restart and on destroy.
     */
    private var timer: CountDownTimer? = null
    var realCode: String? = null
    /**
     * The trimmed number the last code was sent to; submit rejects the code if the phone field no
     * longer matches it.
     */
    private var codeMobile: String? = null
    var isRepeat = false

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        if (v == this.findViewById<TextView>(R.id.tv_code)) {
            if (NetworkUtil.isNetworkAvailable()) {
                val mobile: String = findViewById<EditTextWithDel>(R.id.et_phone).text.toString()

                if (StringUtil.isChinaMobile(mobile.trim())) {
                    // isRepeat true means the number passed the view model check; otherwise the
                    // not-registered toast is shown.
                    if (isRepeat) {
                        // The countdown starts before the request and disables the code button,
                        // which blocks repeat taps while the request is in flight.
                        startTimer(VERIFY_CODE_TIME)
                        // Clearing the code field triggers afterTextChanged, which disables submit
                        // until a new code is typed.
                        findViewById<EditTextWithDel>(R.id.et_code).setText("")
                        codeMobile = mobile.trim()
                        userViewModel.sendVerifyCode(
                            findViewById<EditTextWithDel>(R.id.et_phone).text.toString()
                                .trim()
                        )
                    } else {
                        ToastUtil.showToastShort("您输入的电话未注册")
                    }
                } else {
                    ToastUtil.showToastShort("手机号有误")
                }
            } else {
                ToastUtil.showNetUnAvailableToast()
            }

        } else if (v == this.findViewById<TextView>(R.id.tv_submit)) {
            if (NetworkUtil.isNetworkAvailable()) {
                val mobile: String = findViewById<EditTextWithDel>(R.id.et_phone).text.toString()
                val mobile1 = mobile.trim()
                if (StringUtil.isChinaMobile(mobile1)) {
                    if (isRepeat) {
                        val code =
                            findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
                        // Both a received code and an unchanged number are required. For example,
                        // if a code was sent to one number and the field was then edited to
                        // another, the "get code first" toast is shown.
                        if (!realCode.isNullOrEmpty() && codeMobile == mobile1) {
                            if (realCode == code) {
                                // The typed number and code go to the next screen as the
                                // "telephone" and "vcode" extras.
                                val intent = Intent(this, SetPwdByCodeActivity::class.java)
                                intent.putExtra("telephone", mobile1)
                                intent.putExtra("vcode", code)
                                startActivity(intent)
                            } else {
                                ToastUtil.showToastShort("验证码输入错误")
                            }
                        } else {
                            ToastUtil.showToastShort("请先获取验证码")
                        }
                    } else {
                        ToastUtil.showToastShort("您输入的电话未注册")
                    }
                } else {
                    ToastUtil.showToastShort("手机号有误")
                }
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun startTimer(time: Long) {
        // Cancelling the old countdown keeps two timers from writing the button label at once.
        if (timer != null) {
            timer!!.cancel()
        }
        findViewById<TextView>(R.id.tv_code).isEnabled = false
        timer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).isEnabled = false
                // Adding 500 ms rounds to the nearest second. For example, 59,600 ms left gives
                // (59600+500)/1000 = 60, so the label shows 60秒 rather than 59.
                findViewById<TextView>(R.id.tv_code).text =
                    ((millisUntilFinished + 500) / 1000).toString() + "秒"
            }

            // At the end the button is enabled again and gets its default label back.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).isEnabled = true
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
            }
        }
        timer!!.start()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Stops the countdown so onTick and onFinish do not touch the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Submit is enabled only when both trimmed fields are non-empty; whitespace alone does not
     * count.
     */
    override fun afterTextChanged(s: Editable?) {
        val mobile: String = findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim()
        val code =
            findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
        findViewById<TextView>(R.id.tv_submit).isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
    }


}

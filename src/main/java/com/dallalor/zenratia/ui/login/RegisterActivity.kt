/*
 * Runs phone-number registration. The user enters a phone number, an SMS code and a password, and
 * must tick the agreement box. Editing the phone number asks UserViewModel whether the number is
 * already registered, and the answer arrives through isRepeatLiveData into isRepeat. Both the
 * "send code" and "submit" clicks check isRepeat. Sending a code starts a countdown that keeps
 * tv_code disabled. Submitting validates the password strength and format, shows a progress dialog
 * and calls register. Success logs in through HlsApp and opens MainGroupActivity, closing the
 * other activities, while errorLiveData only dismisses the dialog.
 */
package com.dallalor.zenratia.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.EditTextWithDel
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.VERIFY_CODE_TIME
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.viewmodel.UserViewModel

class RegisterActivity : BaseActivity(), View.OnClickListener, TextWatcher {
    /**
     * The ViewModel is created on first access and scoped to this activity through
     * ViewModelProvider.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * Only one countdown exists at a time. startTimer cancels any earlier one, and onDestroy
     * clears it.
     */
    private var timer: CountDownTimer? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_register
    }

    override fun initData() {
        super.initData()

        // showPW starts as true, so this first toggle leaves the password hidden.
        changePWshow()

        // Submit stays disabled until the three text watchers see phone, password and code all
        // non-empty.
        findViewById<TextView>(R.id.tv_submit).isEnabled=false

        val registerLiveData = userViewModel.registerLiveData
        registerLiveData.observe(this, Observer { bean ->
            HlsApp.appContext.loginSuccess(bean)
            startActivity(Intent(this, MainGroupActivity::class.java))
            // Every task activity except MainGroupActivity is finished, this registration screen
            // included.
            ActivityTask.getInstance().finishAllBut(MainGroupActivity::class.java)
        })

        userViewModel.isRepeatLiveData().observe(this, Observer {
            // This flag is the only source for the duplicate-number check used in onClick.
            isRepeat = it
        })

        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
    }



    override fun bindEvent() {
        super.bindEvent()
        findViewById<ImageView>(R.id.iv_pwd_see).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check).setOnClickListener(this)

        // The phone field gets its own watcher because, besides toggling submit, it must re-check
        // the number for duplicates.
        findViewById<EditTextWithDel>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The flag is reset on each edit. It becomes true again only once the ViewModel
                // reports the new number as taken, and the query is sent only for numbers that
                // pass isChinaMobile.
                isRepeat=false
                val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim()
                if (StringUtil.isChinaMobile(phone)) {
                    userViewModel.isRepeat(phone, null, null)
                }
                val pwd = findViewById<EditTextWithDel>(R.id.et_pwd).text.toString().trim()
                val code = findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
                findViewById<TextView>(R.id.tv_submit).isEnabled=phone.isNotEmpty() && pwd.isNotEmpty() && code.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The password and code fields share the activity's afterTextChanged, which only updates
        // the submit button.
        findViewById<EditTextWithDel>(R.id.et_pwd).addTextChangedListener(this)
        findViewById<EditTextWithDel>(R.id.et_code).addTextChangedListener(this)
    }

    var showPW = true
    private fun changePWshow() {
        showPW = !showPW
        if (showPW) {
            findViewById<EditTextWithDel>(R.id.et_pwd).inputType =
                (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            // After the input type changes, the cursor is moved to the end of the current text.
            findViewById<EditTextWithDel>(R.id.et_pwd).setSelection(findViewById<EditTextWithDel>(R.id.et_pwd).length())
            findViewById<ImageView>(R.id.iv_pwd_see).setImageResource(R.drawable.icon_pwd_show)
        } else {
            findViewById<EditTextWithDel>(R.id.et_pwd).inputType =
                (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            findViewById<EditTextWithDel>(R.id.et_pwd).setSelection(findViewById<EditTextWithDel>(R.id.et_pwd).length())
            findViewById<ImageView>(R.id.iv_pwd_see).setImageResource(R.drawable.icon_pwd_hide)
        }
    }

    var isRepeat = false
    override fun onClick(v: View?) {
        // The when compares the clicked view against fresh lookups of each view. Ids that match no
        // branch do nothing.
        when (v) {
            findViewById<ImageView>(R.id.iv_pwd_see) -> {
                changePWshow()
            }
            findViewById<TextView>(R.id.tv_code) -> {
                // Checks run in order: network, number format, then the duplicate flag. Only a
                // number that passes all three starts the countdown and requests a code.
                if (NetworkUtil.isNetworkAvailable()) {
                    val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString()
                    if (StringUtil.isChinaMobile(phone.trim())) {
                        if (isRepeat) {
                            ToastUtil.showToastShort("您输入的电话已存在")
                            return
                        } else {
                            startTimer(VERIFY_CODE_TIME)
                            // The code field is cleared so an old code cannot be submitted with
                            // the new request.
                            findViewById<EditTextWithDel>(R.id.et_code).setText("")
                            userViewModel.sendVerifyCode(findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim())
                        }
                    } else {
                        ToastUtil.showToastShort("手机号有误")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            findViewById<TextView>(R.id.tv_submit) -> {
                // Agreement is stored as iv_check's selected state, which the last branch toggles.
                if(!findViewById<ImageView>(R.id.iv_check).isSelected){
                    ToastUtil.showToastShort("请先同意用户协议与隐私政策！")
                    return
                }

                if (NetworkUtil.isNetworkAvailable()) {
                    val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString()
                    if (StringUtil.isChinaMobile(phone.trim())) {
                        if (isRepeat) {
                            ToastUtil.showToastShort("您输入的电话已存在")
                            return
                        } else {
                            val pwd = findViewById<EditTextWithDel>(R.id.et_pwd).text.toString().trim()
                            // A strength score below 1 is rejected first, then isValidPwd checks
                            // the format.
                            if (StringUtil.checkPwdStrength(pwd, null) < 1) {
                            ToastUtil.showToastShort("密码太简单")
                                return
                            }
                            if (!StringUtil.isValidPwd(pwd)) {
                                ToastUtil.showToastShort("密码格式错误")
                                return
                            }
                            // The dialog is dismissed by the errorLiveData observer. On success,
                            // the screen is finished through finishAllBut.
                            showProgressDialog(false)
                            userViewModel.register(
                                findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim(),
                                findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim(),
                                findViewById<EditTextWithDel>(R.id.et_pwd).text.toString().trim()
                            )
                        }
                    } else {
                        ToastUtil.showToastShort("手机号有误")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            findViewById<TextView>(R.id.tv_protocol) -> {
                startActivity(Intent(this, UserPrivateProtocolActivity::class.java))
            }

            // Tapping either the label or the icon flips the same selected state.
            findViewById<TextView>(R.id.tv_check),findViewById<ImageView>(R.id.iv_check)->{
                findViewById<ImageView>(R.id.iv_check).isSelected=!findViewById<ImageView>(R.id.iv_check).isSelected
            }

        }
    }

    private fun startTimer(mills: Long) {
        if (timer != null) {
            timer!!.cancel()
        }
        findViewById<TextView>(R.id.tv_code).isEnabled = false

        // The countdown ticks once per second, for mills milliseconds in total.
        timer = object : CountDownTimer(mills, 1 * 1000) {
            override fun onFinish() {
                // When the countdown ends, the button is re-enabled and its original label
                // restored.
                findViewById<TextView>(R.id.tv_code).isEnabled=true
                findViewById<TextView>(R.id.tv_code).text="获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).isEnabled=false
                // Adding 500 before dividing rounds to the nearest second. For example, 59600 ms
                // gives 60100 / 1000 = 60, and 59400 ms gives 59.
                findViewById<TextView>(R.id.tv_code).text="${(millisUntilFinished + 500) / 1000}秒"
            }
        }
        timer!!.start()
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops ticks from updating views after the activity is gone.
        cancelTimer()
    }

    /**
     * The submit rule here matches the phone watcher's, but without the duplicate query.
     */
    override fun afterTextChanged(s: Editable?) {
        val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim()
        val pwd = findViewById<EditTextWithDel>(R.id.et_pwd).text.toString().trim()
        val code = findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
        findViewById<TextView>(R.id.tv_submit).isEnabled=phone.isNotEmpty() && pwd.isNotEmpty() && code.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}

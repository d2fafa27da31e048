/*
 * Lets the logged-in user replace their mobile number after confirming it with an SMS verification
 * code. Typing a number that passes StringUtil.isChinaMobile starts a registration check through
 * UserViewModel, whose LiveData result is kept in isRepeat; both the code button and the submit
 * button refuse to go on while it is true. Requesting a code starts a countdown that disables the
 * code button. Submitting sends an update built from the stored token and user ID plus the new
 * number and code. A successful update closes the screen, an error only hides the progress dialog,
 * and onDestroy cancels the countdown.
 */
package com.dallalor.zenratia.ui.me

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.EditTextWithDel
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.VERIFY_CODE_TIME
import com.dallalor.zenratia.viewmodel.UserViewModel

/**
 * 更改手机号
 */
class ModifyMobileActivity : BaseActivity(), View.OnClickListener, TextWatcher {
    /**
     * Defaults to false, so until the check reports back, a number counts as unregistered.
     */
    var isRepeat = false//手机号是否被注册
    override fun getLayoutResId(): Int = R.layout.activity_modify_phone
    /**
     * Cancels any running countdown before starting a new one, so repeated requests never leave
     * two timers writing the same label. Each tick shows the remaining seconds rounded to the
     * nearest second: 59,600 ms gives (59,600 + 500) / 1000 = 60, and 59,400 ms gives 59. The
     * button is enabled again only in onFinish.
     */
    private fun startTimer(millisInFuture: Long) {
        timer?.cancel()
        findViewById<TextView>(R.id.tv_code).isEnabled = false
        timer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).isEnabled = false
                findViewById<TextView>(R.id.tv_code).text = "${(millisUntilFinished + 500) / 1000}秒"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).isEnabled = true
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
            }
        }.apply { start() }
    }

    /**
     * Created on first use with this activity as owner, so the observers in initData and the calls
     * from the listeners share one instance.
     */
    private val userViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    override fun initData() {
        super.initData()
        // Submit starts disabled, and the text watchers enable it only once both phone and code
        // are non-empty.
        findViewById<TextView>(R.id.tv_submit).isEnabled = false
        userViewModel.isRepeatLiveData.observe(this) {
            isRepeat = it
        }
        userViewModel.updateUserLiveData.observe(this, Observer<UserInfoBean> {
            ToastUtil.showToastShort("修改成功")
            finish()
        })
        // Any error hides the progress dialog shown on submit so the user can retry, and the
        // screen stays open.
        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)


        // The phone field has its own watcher because it also clears the previous registration
        // result and, once the number is valid, requests a fresh check.
        findViewById<EditTextWithDel>(R.id.et_phone).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim()
                val code = findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
                findViewById<TextView>(R.id.tv_submit).isEnabled = phone.isNotEmpty() && code.isNotEmpty()
                // Reset before the check so a result for an earlier number is not reused for the
                // edited one.
                isRepeat = false
                if (StringUtil.isChinaMobile(phone)) {
                    userViewModel.isRepeat(phone, null, null)//手机号是否被注册
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The code field uses the activity's own afterTextChanged, which only updates the submit
        // button.
        findViewById<EditTextWithDel>(R.id.et_code).addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Requesting a code needs a network, a valid number and a number that is not already
            // registered. The code field is cleared before sending so an old code is not submitted
            // with the new number.
            findViewById<TextView>(R.id.tv_code) -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString()
                    if (StringUtil.isChinaMobile(phone.trim())) {
                        if (isRepeat) {
                            ToastUtil.showToastShort("该手机号已注册!")
                        } else {
                            startTimer(VERIFY_CODE_TIME)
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
            // Submit repeats the network, format and registration checks because the button state
            // only tracks whether the fields are non-empty.
            findViewById<TextView>(R.id.tv_submit) -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim()
                    if (StringUtil.isChinaMobile(phone)) {
                        if (isRepeat) {
                            ToastUtil.showToastShort("该手机号已注册!")
                        } else {
                            showProgressDialog(false)
                            userViewModel.updateUserInfo(
                                UserInfoBean().apply {
                                    // Requires a cached user in NetDataManager; if userInfoBean is
                                    // null, the !! throws.
                                    token = NetDataManager.userInfoBean!!.token
                                    userID = NetDataManager.userInfoBean!!.userID
                                    this.telephone = phone
                                    this.code = findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
                                },
                                true)
                        }
                    } else {
                        ToastUtil.showToastShort("手机号有误")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }

            }
        }
    }

    /**
     * Kept so startTimer can cancel the previous countdown and onDestroy can stop it, otherwise
     * ticks would keep reaching the views after the activity is gone.
     */
    private var timer: CountDownTimer? = null

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    /**
     * Same enable rule as the phone watcher, without the registration check.
     */
    override fun afterTextChanged(s: Editable?) {
        val phone = findViewById<EditTextWithDel>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditTextWithDel>(R.id.et_code).text.toString().trim()
        findViewById<TextView>(R.id.tv_submit).isEnabled = phone.isNotEmpty() && code.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}

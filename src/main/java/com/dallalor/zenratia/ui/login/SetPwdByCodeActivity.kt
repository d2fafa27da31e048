/*
 * Sets a new password after phone verification. It sends the telephone and SMS code from its
 * extras, with the chosen password, through LoginViewModel.resetPwdByCode. Submit stays disabled
 * until both fields hold text, and a tap runs local checks in order before the request. The view
 * model's success LiveData closes this screen and the verification screen; its error LiveData only
 * closes the progress dialog.
 */
package com.dallalor.zenratia.ui.login

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.viewmodel.LoginViewModel

/**
 * 设置新密码: the second step after VerifyPhoneActivity, which hands on the phone ("telephone") and
 * the SMS code ("vcode") it checked.
 */
class SetPwdByCodeActivity : AppBaseActivity(), TextWatcher {

    private val loginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }
    private var telephone = ""
    private var vcode = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_set_pwd_by_code
    }

    override fun initData() {
        super.initData()
        // A missing extra becomes an empty string, which is still sent as it is.
        telephone = intent.getStringExtra("telephone") ?: ""
        vcode = intent.getStringExtra("vcode") ?: ""
        // Enabled by afterTextChanged once both fields hold text.
        findViewById<TextView>(R.id.tv_submit).isEnabled = false
        // Registered once in initData; the reply closes the progress dialog shown at submit.
        loginViewModel.resetPwdByCodeLiveData.observe(this) {
            dismissProgressDialog()
            ToastUtil.showToastShort("密码设置成功")
            // VerifyPhoneActivity's class goes to ActivityTask.finishAllActivity, so the
            // verification step closes along with this screen.
            ActivityTask.getInstance().finishAllActivity(VerifyPhoneActivity::class.java)
            finish()
        }
        // On failure both inputs stay for another try.
        loginViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pwd_see).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pwd_1_see).setOnClickListener(this)
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_pwd1).addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Checks run in order and stop at the first failure: network, both entries equal,
            // strength of at least 1, then no emoji and a valid password.
            R.id.tv_submit -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // Both entries are trimmed, so " abc1" and "abc1 " match and "abc1" is what gets
                // compared and sent.
                val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
                val rePwd = findViewById<EditText>(R.id.et_pwd1).text.toString().trim()
                if (pwd != rePwd) {
                    ToastUtil.showToastShort("两次密码不一致")
                    return
                }
                if (StringUtil.checkPwdStrength(pwd, null) < 1) {
                    ToastUtil.showToastShort("密码太简单")
                    return
                }
                // These two checks return without a toast here; containsEmoji is given the message
                // text itself.
                if (SystemUtil.containsEmoji(pwd, "含有非法字符") || !StringUtil.isValidPwd(pwd)) {
                    return
                }
                showProgressDialog(false)
                loginViewModel.resetPwdByCode(telephone, vcode, pwd)
            }
            R.id.iv_pwd_see -> changePWshow(findViewById(R.id.iv_pwd_see), findViewById(R.id.et_pwd))
            R.id.iv_pwd_1_see -> changePWshow(findViewById(R.id.iv_pwd_1_see), findViewById(R.id.et_pwd1))
        }
    }

    private fun changePWshow(iv: ImageView, editText: EditText) {
        // The selected state records visibility: selected shows plain text, unselected masks it.
        iv.isSelected = !iv.isSelected
        editText.inputType = if (iv.isSelected) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Changing inputType can move the cursor, so it is put back at the end of the text.
        editText.setSelection(editText.length())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Runs for either field and reads both again. Whitespace-only input trims to empty, so "
        // " keeps submit disabled.
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val pwd1 = findViewById<EditText>(R.id.et_pwd1).text.toString().trim()
        findViewById<TextView>(R.id.tv_submit).isEnabled = pwd.isNotEmpty() && pwd1.isNotEmpty()
    }
}

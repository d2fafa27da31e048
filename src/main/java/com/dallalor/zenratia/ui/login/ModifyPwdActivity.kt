/*
 * Lets a logged-in user change their password using three fields: old, new and repeat. One
 * TextWatcher enables submit only while all three fields hold text. On submit the input is checked
 * in a fixed order, and only if every check passes are a progress dialog and
 * LoginViewModel.modifyPwd started. Any modifyPwdLiveData emission finishes the screen, and
 * errorLiveData only hides the progress. The title bar's right button leads to password recovery
 * when a phone number is stored, and to mobile binding otherwise.
 */
package com.dallalor.zenratia.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.ui.me.BindMobileActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel

class ModifyPwdActivity : AppBaseActivity(), TextWatcher{

    private val loginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_modify_pwd
    }

    override fun initData() {
        super.initData()

        // Submit starts disabled, and afterTextChanged is the only place that turns it back on.
        findViewById<TextView>(R.id.tv_submit).isEnabled = false

        // Any posted value closes the screen, whatever its content.
        loginViewModel.modifyPwdLiveData.observe(this){
            finish()
        }

        // On error the fields are left as typed, so the user can correct them and submit again.
        loginViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }

        val titleBar = findViewById<TitleBar>(R.id.titlebar)
        val tv_right = titleBar.tv_right
        tv_right.text = "忘记密码"
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            // An empty stored phone means there is no number to recover with, so the user is sent
            // to BindMobileActivity with "1" instead.
            val user = SharePreferencesUtil.getString("phone")

            //无手机号进手机号绑定界面
            if (user.isNotEmpty()) {
                val context: Context = this
                val intent = Intent(context, ForgetPwdActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else {
                BindMobileActivity.start(mThis, "1")
            }
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        // Every listed view routes to this activity's onClick, which passes each click to super
        // before matching ids.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pwd_old_see).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pwd_see).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pwd_1_see).setOnClickListener(this)
        findViewById<EditText>(R.id.et_pwd_old).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_pwd1).addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_submit -> {
                // When offline, only a toast is shown and the fields are not read.
                if (NetworkUtil.isNetworkAvailable()) {
                    // modifyPwd
                    val oldPwd = findViewById<EditText>(R.id.et_pwd_old).text.toString().trim()

                    val newPwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
                    val rePwd = findViewById<EditText>(R.id.et_pwd1).text.toString().trim()

                    // The checks run in this order: the two entries match, the new password
                    // differs from the old one, strength, emoji and validity. The first failure
                    // returns. For example, old "abc123" with new and repeat both "abc123" stops
                    // at the second check with a toast.
                    if (newPwd == rePwd) {

                        if (oldPwd == newPwd) {
                            ToastUtil.showToastShort("新旧密码不能相同")
                            return
                        }

                        // A strength score below 1 is rejected as too simple.
                        if (StringUtil.checkPwdStrength(newPwd, null) < 1) {
                            ToastUtil.showToastShort("密码太简单")
                            return
                        }
                        if (SystemUtil.containsEmoji(newPwd, "含有非法字符")) {
                            return
                        }

                        // A failure here returns without a toast from this method.
                        if (!StringUtil.isValidPwd(newPwd)) {
                            return
                        }

                        // The progress dialog is shown before the request, and the errorLiveData
                        // observer hides it on failure.
                        showProgressDialog(false)
                        loginViewModel.modifyPwd(oldPwd, newPwd)

                    } else {
                        ToastUtil.showToastShort("两次密码不一致")
                    }

                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            R.id.iv_pwd_old_see -> {
                changePWshow(findViewById(R.id.iv_pwd_old_see), findViewById(R.id.et_pwd_old))
            }
            R.id.iv_pwd_see -> {
                changePWshow(findViewById(R.id.iv_pwd_see), findViewById(R.id.et_pwd))
            }
            R.id.iv_pwd_1_see -> {
                changePWshow(findViewById(R.id.iv_pwd_1_see), findViewById(R.id.et_pwd1))
            }
        }

    }


    private fun changePWshow(iv: ImageView, editText: EditText) {
        // The selected state of the eye icon tracks visibility: selected means plain text,
        // unselected means masked.
        iv.isSelected = !iv.isSelected
        if (iv.isSelected) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // After the input type changes, the cursor is put back at the end of the text.
            editText.setSelection(editText.length())
        } else {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            editText.setSelection(editText.length())

        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * All three fields share this watcher, so s is ignored and every field is re-read on each
     * change.
     */
    override fun afterTextChanged(s: Editable?) {
        val oldPwd = findViewById<EditText>(R.id.et_pwd_old).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val pwd1 = findViewById<EditText>(R.id.et_pwd1).text.toString().trim()
        // Because of the trim, a field holding only spaces counts as empty. For example, "  "
        // trims to "" and keeps submit disabled.
        findViewById<TextView>(R.id.tv_submit).isEnabled = oldPwd.isNotEmpty() && pwd.isNotEmpty() && pwd1.isNotEmpty()
    }
}

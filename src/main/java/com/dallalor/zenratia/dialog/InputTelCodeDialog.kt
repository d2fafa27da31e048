/*
 * Confirms a request made through applyDelUser with a verification code. Tapping the code button
 * sends a code to the phone number stored in shared preferences and locks the button behind a
 * one-minute countdown. Tapping confirm submits the typed code. On success it sets the cached
 * user's cancel flag, stops the countdown, closes the dialog and finishes the host when it is an
 * Activity. The countdown timer is the only state shared between the handlers, and both closing
 * paths cancel it.
 */
package com.dallalor.zenratia.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.EditTextWithDel
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InputTelCodeDialog(val mContext: Context) : Dialog(mContext, R.style.editTextDialog), View.OnClickListener {

    var code: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_tel_code)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_code -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // Clears any earlier code so the field holds only the one from this send.
                findViewById<EditTextWithDel>(R.id.et_input).setText("")
                // One minute, 60 000 ms. The button locks before the request is sent and stays
                // locked even if sending fails.
                startTimer(CoreConstants.MINUTE_MILLIS)
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        // The phone number comes from the "phone" preference, not from anything
                        // typed in the dialog.
                        val tel = SharePreferencesUtil.getString("phone")
                        val params = NetPkgUtil.generateMap()
                        params["tel"] = tel
                        params["type"] = "unRegister"
                        params["mode"] = "1"
                        // Server time in milliseconds is divided by 1000 and sent as whole
                        // seconds; for example, 5 000 999 ms becomes "5000".
                        params["timeNow"] = (AppUtil.getServerTime() / 1000).toString()
                        params["action"] = "2"
                        val response = LoginRepository.getInstance().sendVerifyCode(params)
                        // Only failures are reported. A successful send shows nothing, and the
                        // countdown keeps running.
                        if (!response.isSuccess()) {
                            ToastUtil.showToastShort(response.message)
                        }
                    } catch (e: Exception) {
                        ToastUtil.showToastShort("网络异常")
                    }
                }
            }

            R.id.tv_cancel -> {
                // Stops the countdown before closing so its callbacks no longer update the
                // dismissed view.
                cancelTimer()
                this.dismiss()
            }
            R.id.tv_ok -> {
                val code = findViewById<EditTextWithDel>(R.id.et_input).text.toString().trim()
                // The input is trimmed, so blank input is caught here as empty.
                if (code == "") {
                    ToastUtil.showToastShort("请输入验证码")
                    return
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        val params = NetPkgUtil.generateMap()
                        params["code"] = code
                        params["action"] = "1"
                        val response = LoginRepository.getInstance().applyDelUser(params)
                        if (response.isSuccess()) {
                            // Sets cancel = 1 on the cached user, so later reads of NetDataManager
                            // see the flag without another request.
                            NetDataManager.userInfoBean?.cancel = 1
                            ToastUtil.showToastShort(response.message)
                            cancelTimer()
                            this@InputTelCodeDialog.dismiss()
                            // The host is finished only when the context is an Activity; with any
                            // other context, only the dialog closes.
                            if (mContext is Activity) {
                                mContext.finish()
                            }
                        } else {
                            ToastUtil.showToastShort(response.message)
                        }
                    } catch (e: Exception) {
                        ToastUtil.showToastShort("网络异常")
                    }
                }
            }

        }
    }

    /**
     * Holds at most one countdown. startTimer replaces it, and cancelTimer stops it and sets it to
     * null.
     */
    private var timer: CountDownTimer? = null

    private fun startTimer(time: Long) {
        // Cancels any earlier countdown first, so two timers never update the same button.
        timer?.cancel()
        findViewById<TextView>(R.id.tv_code).isEnabled=false
        timer = object : CountDownTimer(time, 1000L) {
            override fun onFinish() {
                // When time runs out, the button is enabled again and its original label is
                // restored.
                findViewById<TextView>(R.id.tv_code).isEnabled=true
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // The button is disabled again on every tick, not only when the countdown starts.
                findViewById<TextView>(R.id.tv_code).isEnabled=false
                // Adding 500 before dividing rounds to the nearest second: 59 990 ms left gives
                // (59 990 + 500) / 1000 = 60, shown as 60 followed by the seconds unit.
                findViewById<TextView>(R.id.tv_code).text = "${(millisUntilFinished + 500) / 1000}秒"
            }

        }
        timer?.start()
    }

    /**
     * When no countdown exists, this only sets the field to null, so either closing path can call
     * it at any time.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }
}

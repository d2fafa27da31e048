/*
 * Collects name, ID card and phone, checks them locally, then asks UserViewModel for a real-name
 * link and opens it in WebESignAuthActivity. After that it polls the authentication status through
 * a Handler. Each WHAT_REAL_NAME_STATUS message calls GlobalScopeNetManager.getRealNameStatus, and
 * the result comes back through myUserInfoLiveData or a "real_name_status" EventBus event. An
 * authentication value of 2 closes the web page and this screen; any other result schedules
 * another check 5 seconds later. onDestroy clears pending messages, which stops the polling.
 */
package com.dallalor.zenratia.ui.esign.auth

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.IdcardValidator
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.web.WebESignAuthActivity
import com.dallalor.zenratia.viewmodel.UserViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述: 实名认证录入页面
 *
 */
class AuthInputActivity : AppBaseActivity() {
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    var gotoAuth = false
    var getAuthStatusIng = false
    /**
     * lateinit: initData must create it before any observer or onDestroy uses it, or the access
     * throws.
     */
    lateinit var mHandler: Handler
    val WHAT_REAL_NAME_STATUS = 1

    override fun initData() {
        super.initData()
        // When the stored mobile equals this fixed number, the name and ID card fields are filled
        // with fixed values.
        if (NetDataManager.getUserInfoBean()?.mobile == "13800000000") {
            findViewById<EditText>(R.id.et_name).setText("张三")
            findViewById<EditText>(R.id.et_idcard).setText("110101199001010000")
        }
        findViewById<EditText>(R.id.et_tel).setText(NetDataManager.getUserInfoBean()?.mobile)
        // The no-argument Handler constructor binds to the looper of the thread that runs
        // initData, and status checks run on that thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (WHAT_REAL_NAME_STATUS == msg.what) {
                    getAuthStatus()
                }
            }
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // A "myUserInfo" error is a failed status poll, so it is retried after 5 seconds. Any
        // other error only dismisses the progress dialog.
        userViewModel.errorLiveData.observe(this, Observer {
            if ("myUserInfo" == it.type) {
                getAuthStatusIng = false
                mHandler.sendEmptyMessageDelayed(WHAT_REAL_NAME_STATUS, 5000)
            } else {
                dismissProgressDialog()
            }
        })


        //获取e签宝实名信息返回
        userViewModel.eSignRealNameLiveData.observe(this, Observer {
            dismissProgressDialog()
            gotoAuth = true
            WebESignAuthActivity.showActivity(mThis, it.shortLink)
            // The first status check waits 15 seconds, giving time for the web flow to start.
            mHandler.sendEmptyMessageDelayed(WHAT_REAL_NAME_STATUS, 15000)
        })

        userViewModel.myUserInfoLiveData.observe(this, Observer {
            getAuthStatusIng = false
            // Null user info, or any authentication value other than 2, keeps the polling going.
            if (it != null && it.authentication != null && it.authentication == 2) {
                ToastUtil.showToastShort("认证成功")
                // Closes any open WebESignAuthActivity before this screen finishes.
                ActivityTask.getInstance().finishAllActivity(WebESignAuthActivity::class.java)
                finish()
            } else {
                mHandler.sendEmptyMessageDelayed(WHAT_REAL_NAME_STATUS, 5000)
            }
        })

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_submit -> {
                // Checks run in order: network, empty fields, phone format, then ID card. The
                // first failure shows a toast and returns without a request.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                val phone = findViewById<EditText>(R.id.et_tel).text.toString().trim()
                val idCard = findViewById<EditText>(R.id.et_idcard).text.toString().trim()
                val realName = findViewById<EditText>(R.id.et_name).text.toString().trim()
                if (phone.isEmpty() || idCard.isEmpty() || realName.isEmpty()) {
                    ToastUtil.showToastShort("请填写完整信息")
                    return
                }
                if (!StringUtil.isChinaMobile(phone)) {
                    ToastUtil.showToastShort("手机号码格式不对")
                    return
                }
                if (!IdcardValidator.isValid(idCard)) {
                    ToastUtil.showToastShort("身份证号码错误")
                    return
                }
                showProgressDialog()
                userViewModel.getESignRealNameData(realName, idCard, phone)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_auth_input
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 查询实名制的状态
     */
    private fun getAuthStatus() {
        GlobalScopeNetManager.getRealNameStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if (event.key == "real_name_status") {
            // Reads the status from NetDataManager's cached user info, not from the event, and
            // posts "real_name_success" so other subscribers learn of the success.
            if (NetDataManager.getUserInfoBean()?.authentication != null
                && NetDataManager.getUserInfoBean()?.authentication == 2
            ) {
                ToastUtil.showToastShort("认证成功")
                ActivityTask.getInstance().finishAllActivity(WebESignAuthActivity::class.java)
                EventBus.getDefault().post(EventEntity("real_name_success", null))
                finish()
            } else {
                mHandler.sendEmptyMessageDelayed(WHAT_REAL_NAME_STATUS, 5000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending status message so no poll fires after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

}

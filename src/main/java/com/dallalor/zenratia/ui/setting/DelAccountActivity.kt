/*
 * Sends an account deletion request after the user confirms it. Tapping tv_del_account opens a
 * confirmation dialog, and a positive answer launches a coroutine on the main dispatcher. That
 * coroutine checks the network, sends the request through LoginRepository and shows the server's
 * message in a toast. On success the cached user info is marked cancelled and the activity
 * finishes; on failure it stays open.
 */
package com.dallalor.zenratia.ui.setting

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DelAccountActivity : AppBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_del_account
    }

    override fun initData() {
        super.initData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_del_account).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == com.zenratia.A6072114656807.R.id.tv_del_account) {
            IDialog.getInstance().showChooseDialog(mThis, null, "确认注销账号吗？", true) { which ->
                GlobalScope.launch(Dispatchers.Main) {
                    // Any answer other than the positive button does nothing.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            if (!NetworkUtil.isNetworkAvailable()) {
                                ToastUtil.showNetUnAvailableToast()
                                return@launch
                            }
                            val paramMap = NetPkgUtil.generateMap()
                            paramMap.put("action", "1")
                            val reportResp = LoginRepository.getInstance().applyDelUser(paramMap)
                            if (reportResp.isSuccess) {
                                // The safe call means that when there is no cached user, the flag
                                // is skipped, but the toast and finish still happen.
                                NetDataManager.getUserInfoBean()?.cancel = 1
                                ToastUtil.showToastShort(reportResp.message)
                                finish()
                            } else {
                                ToastUtil.showToastShort(reportResp.message)
                            }
                        } catch (e: Exception) {
                            // Any exception from the network check or the request is caught and
                            // shown as a toast with its message, and the activity stays open.
                            ToastUtil.showToastShort("异常：${e.message}")
                        }
                    }
                }
            }
        }
    }

}

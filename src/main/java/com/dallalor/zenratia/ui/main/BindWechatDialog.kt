/*
 * Shows a prompt that cannot be cancelled and offers to bind WeChat. The close button only
 * dismisses it. The bind button first checks the network: with a connection it asks the owning
 * MainGroupActivity to start binding and then dismisses; without one it shows a toast and stays
 * open.
 */
package com.dallalor.zenratia.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R

class BindWechatDialog(val activity: MainGroupActivity) :
    BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_wechat)
        findViewById<TextView>(R.id.tv_bind_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
        // Back presses and outside taps are both blocked, so the dialog can only be left through
        // one of its two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_close -> {
                dismiss()
            }
            R.id.tv_bind_wechat -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    activity.gotoBindWechat()
                    dismiss()
                } else {
                    ToastUtil.showNetUnAvailableToast();
                }
            }
        }
    }
}

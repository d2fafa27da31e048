/*
 * Shows a first-launch dialog about the user agreement and privacy policy, with a link to each
 * document and two buttons. The links open UserPrivateProtocolActivity on the matching tab and
 * leave the dialog open. Both buttons dismiss the dialog and then run okLis. Only the confirm
 * button records agreement first, both in shared preferences under "agree_protocol" and in
 * CoreConfig.
 */
package com.dallalor.zenratia.ui.protocol

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dallalor.core.CoreConfig
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.SharePreferencesUtil

class NewStartProtocolDialog(val activity: Activity, var okLis: () -> Unit) :
    BaseDialog(activity, R.style.translucentDialog),
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_protocol_tip)
        findViewById<TextView>(R.id.tv_protocol_user).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_private).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
        // With back press and outside taps disabled, the user has to pick one of the two buttons
        // to leave the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The app name from HlsApp is inserted twice into the fixed welcome text.
        findViewById<TextView>(R.id.tv_welcome).text = "欢迎您使用${HlsApp.instance.appName}！${HlsApp.instance.appName}是由示例科技研发和运营的在线教育平台，" +
                "我们通过《用户协议与隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_protocol_user -> UserPrivateProtocolActivity.start(activity, false)
            R.id.tv_protocol_private -> UserPrivateProtocolActivity.start(activity, true)
            R.id.tv_cancel -> {
                // Cancel writes nothing, so agree_protocol keeps whatever value it held before.
                dismiss()
                okLis()
            }
            R.id.tv_ok -> {
                dismiss()
                SharePreferencesUtil.saveInteger("agree_protocol", 1)
                // The preference stores the choice persistently, while this assignment updates the
                // in-memory flag that the current process reads.
                CoreConfig.agree_protocol = 1
                okLis()
            }
        }
    }
}

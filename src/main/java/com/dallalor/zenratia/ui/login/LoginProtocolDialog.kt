/*
 * Shows a non-cancellable dialog that asks the user to accept the user and privacy protocols. The
 * two protocol links open UserPrivateProtocolActivity, with the boolean choosing which text is
 * shown. Cancel only closes the dialog. OK closes it, runs the caller's callback, stores the
 * agreement, enables phone-info access and then starts third-party SDK setup.
 */
package com.dallalor.zenratia.ui.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dallalor.core.CoreConfig
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.util.SharePreferencesUtil

class LoginProtocolDialog(val activity: Activity,var okLis:()->Unit): BaseDialog(activity,R.style.translucentDialog),
    View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login_tip)

        findViewById<TextView>(R.id.tv_protocol_user).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_private).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)

        // Back presses and outside touches cannot close the dialog, so the user must press cancel
        // or OK.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_protocol_user->{
                UserPrivateProtocolActivity.start(activity,false)
            }
            R.id.tv_protocol_private->{
                UserPrivateProtocolActivity.start(activity,true)
            }
            R.id.tv_cancel->{
                dismiss()
            }
            R.id.tv_ok->{
                dismiss()
                // The callback runs before the flag and SDK setup below, so any check it makes
                // synchronously still sees the old CoreConfig values.
                okLis.invoke()

                // The agreement is stored as 1 under "agree_protocol" and is also mirrored in
                // CoreConfig for in-memory checks.
                SharePreferencesUtil.saveInteger(
                    "agree_protocol",
                    1
                )
                CoreConfig.agree_protocol = 1

                // canGetPhoneInfo is set before initThirdSdk is called.
                CoreConfig.canGetPhoneInfo = true
                //同意后再初始化三方SDK
                HlsApp.getInstance().initThirdSdk()
            }
        }
    }
}

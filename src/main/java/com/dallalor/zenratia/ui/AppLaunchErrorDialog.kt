/*
 * Modal dialog shown over a BaseActivity when startup fails, offering to exit, check the network
 * or try again. Back presses and outside touches can't close it, so the user has to pick a button.
 * The exit button stays invisible for the first 500 ms, revealed through the app's shared handler.
 */
package com.dallalor.zenratia.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.AppUtil

class AppLaunchErrorDialog(val activity: BaseActivity)
    : BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_launch_error)
        findViewById<TextView>(R.id.tv_exit_app).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check_net).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_try_again).setOnClickListener(this)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_exit_app).visibility = View.INVISIBLE
        // mHandler is nullable; when it is null nothing is posted and the exit button stays
        // invisible.
        HlsApp.getInstance().mHandler?.postDelayed({findViewById<TextView>(R.id.tv_exit_app).visibility = View.VISIBLE},500)
    }

    override fun onClick(v: View?) {
        val id = v?.id;
        // Exit dismisses the dialog and finishes the host activity, checking the network leaves
        // the dialog open, and trying again dismisses it and requests the index page info again.
        if(id != null && id == R.id.tv_exit_app) {//退出
            dismiss()
            activity.finish()
        } else if(id != null && id == R.id.tv_check_net) {//检测网络
            AppUtil.checkNet(activity)
        } else if(id != null && id == R.id.tv_try_again) {//重新获取
            dismiss()
            NetDataManager.tryGetIndexPageInfo()
        }
    }
}

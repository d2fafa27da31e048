/*
 * Dimmed, dialog-styled activity that shows one of three fixed account or playback notices, chosen
 * by the "arg" extra (default 0), and closes when OK is tapped. For the playback notice it also
 * passes VideoPointExerciseActivity's class to ActivityTask.
 */
package com.dallalor.zenratia.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import com.dallalor.core.base.ActivityTask
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.video_point.VideoPointExerciseActivity

class TipDialogActivity : Activity() {
    companion object{

        /**
         * @param type  0:账号在别的设备登录 1:之前有注册过账号，绑定该微信后需重新登录 2:检测到其他设备播放，本设备播放中断
         */
        fun start(context: Context,type:Int=0){
            val intent = Intent(context,TipDialogActivity::class.java)
            intent.putExtra("arg",type)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lp = window.attributes
        lp.dimAmount = 0.5f //设置阴影透明度
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setContentView(R.layout.activity_dialog_tip)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            finish()
        }
        // Any value other than 0, 1 or 2 leaves tv_tips showing whatever text the layout provides.
        when(intent.getIntExtra("arg",0)){
            0 ->{
                findViewById<TextView>(R.id.tv_tips).text = "您的账号登录状态已过期，或在其他设备登录，请确认是否是您本人操作。如果不是您本人操作，请立即修改密码以保护账号安全。如有疑问，请联系客服。"
            }
            1 ->{
                findViewById<TextView>(R.id.tv_tips).text="检测到您的微信之前有注册过云知堂账号，绑定该微信后需重新登录"
            }
            2 ->{
                findViewById<TextView>(R.id.tv_tips).text="检测到其他设备播放，本设备播放中断"
                // Only the playback-interruption notice also calls ActivityTask's
                // finishAllActivity, passing VideoPointExerciseActivity's class.
                ActivityTask.getInstance().finishAllActivity(VideoPointExerciseActivity::class.java)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}

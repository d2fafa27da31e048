/*
 * Dimmed full-screen notice for a busy server (type 0) or for acting too often (type 1) that
 * closes itself when its countdown ends. start passes the type in the "arg" extra. onCreate picks
 * a 30 s or 5 s timer along with the icon and text. onDestroy stops the timer and resets the
 * shared busy state kept in HlsApp.
 */
package com.dallalor.zenratia.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R

class ServerBusyActivity : Activity() {
    var mType = 0
    var tipText = "服务器繁忙，请稍后!  "
    companion object{

        /**
         * @param type 0:服务器繁忙 1:操作过于频繁
         */
        fun start(context: Context,type:Int){
            val intent = Intent(context,ServerBusyActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("arg",type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lp = window.attributes
        lp.dimAmount = 0.5f //设置阴影透明度
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setContentView(R.layout.activity_server_busy)
        mType = intent.getIntExtra("arg",0)
        if (mType == 1){
            startTimer(5000)
            findViewById<ImageView>(R.id.iv_tip_icon).setImageResource(R.drawable.icon_empty_data)
            tipText = "操作频繁，请认真答题哦~ "
        }else{
            startTimer(30000)
            // Only the busy case sets this app flag, but onDestroy clears it for both types.
            HlsApp.instance.showBusyTip=true
        }
    }

    private var timer:CountDownTimer? = null
    private fun startTimer(total:Long){
        // Any earlier timer is cancelled first, so two countdowns never both write the label or
        // finish the activity.
        timer?.cancel()
        timer = object : CountDownTimer(total,1000){
            override fun onFinish() {
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Adding 500 ms rounds to the nearest second: 29,980 ms left shows 30, and 4,400
                // ms shows 4.
                findViewById<TextView>(R.id.tv_busy_timer).text="$tipText ${(millisUntilFinished+500)/1000}秒"
            }

        }
        timer!!.start()
    }

    private fun cancelTimer(){
        timer?.cancel()
        timer=null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
        HlsApp.instance.showBusyTip=false
        try {
            // The stored 503 responses are cleared when the notice closes; any exception from
            // clear is swallowed.
            HlsApp.instance.respCode503Arr.clear()
        } catch (e: Exception) {

        }
    }

    // 屏蔽返回键，倒计时结束后自动关闭
    override fun onBackPressed() {

    }
}

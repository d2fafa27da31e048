package com.dallalor.zenratia.ui.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_polyv_player.*

/**
 * Full-page player for one video by its vid: a teacher's intro, a homework video or a catalog
 * preview. It plays on the video SDK's PolyvVideoView.
 */
class PolyvPlayerActivity : AppBaseActivity() {

    var vid: String? = null
    var prodID: String? = null

    companion object {
        fun startActivity(context: Context, vid: String?, title: String?, prodID: String? = null) {
            if (vid.isNullOrEmpty()) {
                ToastUtil.showToastShort("文件丢失")
                return
            }
            val intent = Intent(context, PolyvPlayerActivity::class.java).apply {
                putExtra("vid", vid)
                putExtra("title", title)
                putExtra("prodID", prodID)
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_polyv_player

    override fun initData() {
        super.initData()
        vid = intent.getStringExtra("vid")
        prodID = intent.getStringExtra("prodID")
        val title = intent.getStringExtra("title") ?: ""
        titlebar.setTitle(title)
        tv_video_title.text = title
        // Bit rate 0 lets the player choose; the video is not required to be downloaded.
        polyv_video_view.setVid(vid!!, 0, false)
    }

    override fun onResume() {
        super.onResume()
        polyv_video_view.onActivityResume()
    }

    override fun onStop() {
        super.onStop()
        polyv_video_view.onActivityStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        polyv_video_view.destroy()
    }
}

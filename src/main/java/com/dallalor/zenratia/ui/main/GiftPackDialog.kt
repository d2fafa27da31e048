/*
 * Shows a promotional image from a URL or path in a translucent dialog that back or an outside
 * touch can dismiss. The close icon stays hidden for 1.5 seconds, then appears through the
 * app-wide handler. Tapping it dismisses the dialog.
 */
package com.dallalor.zenratia.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R

/**
 * 礼包活动弹窗
 */
class GiftPackDialog(val activity: BaseActivity, private val activityPicture: String) :
    BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pop_advert)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
        // The check on isShowing skips the update if the dialog was dismissed within the delay.
        // mHandler may be null, and then the icon stays hidden.
        HlsApp.instance.mHandler?.postDelayed({
            if (this.isShowing) {
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            }
        }, 1500)
        ImgLoader.displayWithPlaceholder(context,activityPicture,findViewById<ImageView>(R.id.iv_advert),0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
        }
    }
}

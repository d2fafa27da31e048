/*
 * Shows a popup advertisement image from a MsgPopBean and reports the message as read as soon as
 * it is created. The close button appears only after 1500 ms, and the dialog cannot be cancelled
 * by back press or an outside touch. Tapping the image opens msgUrl and reports a click when the
 * URL is non-empty; both taps dismiss the dialog.
 */
package com.dallalor.zenratia.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.util.AppUtil

class PopAdvertDialog(val activity: BaseActivity, val bean: MsgPopBean) :
    BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pop_advert)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_advert).setOnClickListener(this)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        ImgLoader.displayWithPlaceholder(
            context,
            bean.msgPicture,
            findViewById<ImageView>(R.id.iv_advert), 0
        )
        //延迟展示关闭按钮
        findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
        // The close button is revealed 1500 ms later through the app-wide handler.
        HlsApp.getInstance().mHandler?.postDelayed({
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }, 1500)
        //阅读
        GlobalScopeNetManager.readPopupMessage(bean.ID)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.iv_advert -> {
                // With an empty msgUrl, tapping the image only dismisses the dialog and reports no
                // click.
                if(!StringUtil.isEmpty(bean.msgUrl)){
                    AppUtil.gotoAdvert(activity, bean.msgUrl)
                    //点击
                    GlobalScopeNetManager.clickPopupMessage(bean.ID)
                }
                dismiss()
            }
        }
    }
}

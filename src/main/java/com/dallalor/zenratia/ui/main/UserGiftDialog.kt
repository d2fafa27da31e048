/*
 * Shows a gift image dialog for a UserGiftBean, in one of two modes picked by isRecvSuccess.
 * Before the gift is received, the dialog cannot be cancelled. Tapping the image then either asks
 * MainGroupActivity to receive the gift or, when logged out, starts LoginByWechatActivity and sets
 * giftDialogLogin. After success it shows successImg, and taps on the image, close icon or root
 * just dismiss. The close icon stays hidden for the first 1500 ms.
 */
package com.dallalor.zenratia.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.UserGiftBean
import com.dallalor.zenratia.ui.login.LoginByWechatActivity

class UserGiftDialog(
    val activity: MainGroupActivity,
    val bean: UserGiftBean,
    var isRecvSuccess: Boolean = false,
) : BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pop_advert)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_advert).setOnClickListener(this)
        // In success mode a tap anywhere on the root dismisses; otherwise back and outside touches
        // cannot close the dialog.
        if (isRecvSuccess) {
            findViewById<RelativeLayout>(R.id.dialog_root).setOnClickListener(this)
        } else {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        val imgUrl =
            if (isRecvSuccess) {
                bean.successImg
            } else {
                bean.imgs
            }
        ImgLoader.displayWithPlaceholder(context, imgUrl, findViewById<ImageView>(R.id.iv_advert), 0)
        // INVISIBLE keeps the icon's space. If mHandler is null nothing is posted and the icon
        // stays hidden.
        findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
        HlsApp.instance.mHandler?.postDelayed({
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }, 1500)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.iv_close, com.zenratia.A6072114656807.R.id.dialog_root -> {
                dismiss()
            }
            com.zenratia.A6072114656807.R.id.iv_advert -> {
                if (isRecvSuccess) {
                    dismiss()
                } else {
                    // loginState decides between receiving the gift now and starting login first.
                    if (loginState) {
                        activity.receiveUserGift()
                    } else {
                        LoginByWechatActivity.start(activity)
                        activity.giftDialogLogin = true
                    }
                    // The dialog dismisses in both branches, whether the gift was requested or
                    // login was started.
                    dismiss()
                }
            }
        }
    }
}

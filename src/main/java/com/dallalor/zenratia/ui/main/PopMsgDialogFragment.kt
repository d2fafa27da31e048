/*
 * Shows a full-screen popup built from a MsgPopBean, with optional text, an optional picture and
 * an optional go-to action. onActivityCreated sets up the views, reports the message as read and
 * schedules reLayout. reLayout waits 500 ms, shrinks the container if it is taller than the usable
 * screen, and then loads the picture at the resulting width. The go-to tap launches msgUrl,
 * dismisses the dialog and reports a click. onDismiss passes the event on to a listener set from
 * outside, and on pad UIs a configuration change runs reLayout again.
 */
package com.dallalor.zenratia.ui.main

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.dallalor.zenratia.R
import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.WeightLinearLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.ui.common.BaseDialogFragment
import com.dallalor.zenratia.util.AppUtil

class PopMsgDialogFragment(var msgPopBean: MsgPopBean) : BaseDialogFragment() {

    override fun setWindowAttributes(window: Window?) {
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun canCancel(): Boolean {
        return false
    }

    override fun getDialogStyle(): Int {
        return R.style.translucentDialog
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_popmsg_dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returning true for KEYCODE_BACK consumes the back key, so the dialog can only be closed
        // with the close icon or the go-to action.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK
        }

        if (AppUtil.isFitPadUI()) {
            // On pad UIs the content width is the shorter screen side minus 60dp, so it stays the
            // same in portrait and landscape.
            val margin = UIUtil.dp2px(mContext, 60f)
            findViewById<View>(com.zenratia.A6072114656807.R.id.ll_content).run {
                layoutParams.width = HlsApp.getInstance().screenWidth.coerceAtMost(HlsApp.getInstance().screenHeight) - margin
            }
        }

        findViewById<View>(R.id.iv_close_dialog).setOnClickListener { v -> dismissAllowingStateLoss() }

        val tvMsgContent = findViewById<TextView>(R.id.tv_msg_content)
        if (msgPopBean.msgContent.isNullOrEmpty()) {
            tvMsgContent.visibility = View.GONE
        } else {
            tvMsgContent.visibility = View.VISIBLE
            // Messages over 160 characters drop from 16dp to 14dp text so more of the text fits.
            if ((msgPopBean.msgContent?.length ?: 0)> 160) {
                tvMsgContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            } else {
                tvMsgContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            }
            tvMsgContent.text = msgPopBean.msgContent
        }

        val tvGoto = findViewById<TextView>(com.zenratia.A6072114656807.R.id.tv_goto)
        if (msgPopBean.msgUrl.isNullOrEmpty()) {
            tvGoto.visibility = View.GONE
        } else {
            tvGoto.visibility = View.VISIBLE
        }
        // This listener is set even when tvGoto is hidden. requireActivity() runs before
        // dismissAllowingStateLoss, so the fragment is still attached when the app is launched.
        tvGoto.setOnClickListener {
            AppUtil.launchApp(requireActivity(),msgPopBean.msgUrl)

            dismissAllowingStateLoss()
            GlobalScopeNetManager.clickPopupMessage(msgPopBean.ID)
        }
        reLayout()

        // The read report is sent each time onActivityCreated runs, not only the first time the
        // popup is shown.
        GlobalScopeNetManager.readPopupMessage(msgPopBean.ID)
    }

    var mOnDismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) {
        mOnDismissListener = onDismissListener
    }


    /**
     * The base dismissal runs first, then the listener set through setOnDismissListener, if there
     * is one.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOnDismissListener?.onDismiss(dialog)
    }

    private fun reLayout() {
        val mHandler = HlsApp.getInstance().mHandler
        mHandler ?: return
        // The 500 ms delay gives layout time to run so the container height and ivMsgPic width are
        // measured. The runnable returns without doing anything if there is no handler, or if the
        // activity is gone or finishing.
        mHandler.postDelayed({
            val activity = activity
            activity ?: return@postDelayed
            if (activity.isFinishing) { // 防止 activity is dead
                return@postDelayed
            }

            // Aspect ratio of the popup picture
            val imageRatioWidth = 1094
            val imageRatioHeight = 1448

            // Usable height is the display height minus 100dp and the status bar height.
            val screenHeight = activity.resources.displayMetrics.heightPixels - UIUtil.dp2px(activity, 100f) - UIUtil.getStatusBarHeight(activity)


            val wll_container = findViewById<View>(R.id.wll_container) as? WeightLinearLayout ?: return@postDelayed
            val ivMsgPic = findViewById<ImageView>(R.id.iv_msg_pic)
            var imageWidth = ivMsgPic.width
            // With screenHeight 1600, the width becomes 1600*1094/1448 = 1208 after integer
            // division, and the image width is 1208 minus two horizontal margins. If the container
            // fits, the picture keeps its measured width.
            if (wll_container.height > screenHeight) {
                val wllLayoutParams = wll_container.layoutParams
                wllLayoutParams.height = screenHeight
                val imageShowHeight = screenHeight
                val imageShowWidth = imageShowHeight * imageRatioWidth / imageRatioHeight
                imageWidth = imageShowWidth - activity.resources
                        .getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2

                wllLayoutParams.width = imageShowWidth
                wll_container.setWeightEnable(false)
                wll_container.requestLayout()
            }

            // The picture is loaded after any resize so that imageWidth matches the final
            // container.
            if (msgPopBean.msgPicture.isNullOrEmpty()) {
                ivMsgPic.visibility = View.GONE
            } else {
                ivMsgPic.visibility = View.VISIBLE
                ImageUtil.loadImgFitToWidth(activity, ivMsgPic, msgPopBean.msgPicture, imageWidth)
            }

        }, 500)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtil.isFitPadUI()) {
            reLayout()
        }
    }


}

/*
 * Shows a bottom-styled dialog of video playback options for StudyCatalogActivity: entries that
 * hand off to the activity, a choice among three loop modes and a switch for background play.
 * onCreate sets the layout, wires each tappable view to the dialog's single onClick, then restores
 * the stored loop mode so the highlighted option matches UserSettingData. Both the loop choice and
 * the switch write into the UserSettingData singleton the moment they change, so there is no
 * confirm step and closing the dialog keeps whatever was last picked.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.entity.ProdDetailInfo

/**
 * mActivity receives the navigation calls made from onClick.
 */
class VideoSettingDialog(
    var mActivity: StudyCatalogActivity,
    var prod: ProdDetailInfo,
) : Dialog(mActivity, R.style.bottomDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for statusBarColor to take effect;
            // the transparent colour then lets the dialog's own background show through.
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = Color.TRANSPARENT
        }
        // The layout must be set before bindEvent and setLoopMode, since both look views up with
        // findViewById, which finds nothing before this call.
        setContentView(R.layout.dialog_video_play_setting)
        bindEvent()
        // Restoring the stored mode also writes the same value back, which leaves the setting
        // unchanged.
        setLoopMode(UserSettingData.getInstance().videoPlayLoopMode)
    }

    /**
     * The switch gets its own listener because it reports on and off states rather than plain
     * clicks.
     */
    private fun bindEvent() {
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video_setting_fb).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video_setting_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video_setting_prod_info).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loop_none).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loop_one).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loop_list).setOnClickListener(this)
        // The switch is set from the stored flag before its listener is attached, so this initial
        // state neither saves anything nor shows a toast.
        findViewById<SwitchButton>(R.id.sb_video_play_background).setOpened(UserSettingData.getInstance().isVideoPlayBackground)
        findViewById<SwitchButton>(R.id.sb_video_play_background).setOnStateChangedListener(object: SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: View?) {
                // Each toggle saves at once and shows a short toast with fixed text.
                UserSettingData.getInstance().isVideoPlayBackground = true
                ToastUtil.showToastShort("已开启")
            }

            override fun toggleToOff(view: View?) {
                UserSettingData.getInstance().isVideoPlayBackground = false
                ToastUtil.showToastShort("已关闭")
            }

        })
    }

    /**
     * Navigation entries call the matching activity method and then dismiss; loop entries only
     * change the selection and leave the dialog open. A null view or an id not listed here falls
     * through with no effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // A tap that lands on the root layout itself closes the dialog, the same as cancel.
            R.id.tv_cancel, R.id.dialog_root -> {
                dismiss()
            }

            R.id.tv_video_setting_fb -> {
                mActivity.gotoPlayVideoFeedback()
                dismiss()
            }

            R.id.tv_video_setting_comment -> {
                mActivity.gotoVideoComment()
                dismiss()
            }

            R.id.tv_video_setting_prod_info -> {
                mActivity.gotoProdDetail()
                dismiss()
            }

            R.id.tv_loop_none -> {
                setLoopMode(0)
            }

            R.id.tv_loop_one -> {
                setLoopMode(1)
            }

            R.id.tv_loop_list -> {
                setLoopMode(2)
            }
        }
    }

    /**
     * Marks exactly one of the three loop views as selected and persists the value; for example
     * setLoopMode(1) selects tv_loop_one, clears the other two and stores 1. A value other than 0,
     * 1 or 2 changes no view but is still stored.
     */
    private fun setLoopMode(loopMode: Int) {
        when(loopMode) {
            0 -> {
                findViewById<TextView>(R.id.tv_loop_none).isSelected = true
                findViewById<TextView>(R.id.tv_loop_one).isSelected = false
                findViewById<TextView>(R.id.tv_loop_list).isSelected = false
            }
            1 -> {
                findViewById<TextView>(R.id.tv_loop_none).isSelected = false
                findViewById<TextView>(R.id.tv_loop_one).isSelected = true
                findViewById<TextView>(R.id.tv_loop_list).isSelected = false
            }
            2 -> {
                findViewById<TextView>(R.id.tv_loop_none).isSelected = false
                findViewById<TextView>(R.id.tv_loop_one).isSelected = false
                findViewById<TextView>(R.id.tv_loop_list).isSelected = true
            }
        }
        UserSettingData.getInstance().videoPlayLoopMode = loopMode
    }
}

/*
 * Presents the same playback options as the bottom dialog in a rightFullDialog-styled window with
 * the status bar hidden, adding an ask-teacher entry that appears only when the product's
 * problemStatus is 1. onCreate hides the status bar, sets the layout, binds each tappable view to
 * the shared onClick, restores the stored loop mode and then decides the ask-teacher visibility
 * from prod. Loop mode and background-play changes go straight into the UserSettingData singleton,
 * which this dialog shares with the bottom dialog, so a choice made in one shows up the next time
 * the other opens.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.entity.ProdDetailInfo

class VideoSettingFullRightDialog(
    var mActivity: StudyCatalogActivity,
    var prod: ProdDetailInfo,
) : Dialog(mActivity, R.style.rightFullDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let {
            // The null check skips hiding the status bar if the dialog has no window.
            SystemUtil.hideStatusBar(it)
        }
        // Must come before any findViewById below, otherwise the lookups find no views.
        setContentView(R.layout.dialog_video_setting_full_right)
        bindEvent()
        setLoopMode(UserSettingData.getInstance().videoPlayLoopMode)
        // prod.problemStatus is read once at creation: 1 shows the entry, while any other value,
        // e.g. 0 or 2, sets GONE so it also takes no layout space. Changing prod after the dialog
        // is created does not update this.
        if (prod.problemStatus == 1) {
            findViewById<TextView>(R.id.tv_video_setting_ask_teacher).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_video_setting_ask_teacher).visibility = View.GONE
        }
    }

    private fun bindEvent() {
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video_setting_fb).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video_setting_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video_setting_prod_info).setOnClickListener(this)
        // The listener is bound even when the entry ends up GONE; it just cannot be tapped in that
        // case.
        findViewById<TextView>(R.id.tv_video_setting_ask_teacher).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loop_none).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loop_one).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loop_list).setOnClickListener(this)
        // Setting the switch before its listener exists keeps the initial state from saving or
        // toasting.
        findViewById<SwitchButton>(R.id.sb_video_play_background).setOpened(UserSettingData.getInstance().isVideoPlayBackground)
        findViewById<SwitchButton>(R.id.sb_video_play_background).setOnStateChangedListener(object: SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: View?) {
                // Each toggle writes the flag at once and confirms with a short fixed-text toast.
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
     * A null view or an id missing from this list does nothing; loop entries keep the dialog open
     * so the new selection stays visible.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // A tap on the root layout itself counts as cancel.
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

            // Unlike the other navigation entries, this one calls the activity without dismissing,
            // so the dialog stays open.
            R.id.tv_video_setting_ask_teacher -> {
                mActivity.gotoAskTeacher()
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
     * Selects exactly one loop view and stores the value; setLoopMode(2), for example, selects
     * tv_loop_list, clears tv_loop_none and tv_loop_one and stores 2. An out-of-range value leaves
     * the views as they were but is still written to UserSettingData.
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

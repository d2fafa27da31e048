/*
 * Lets the user choose a light, dark or follow-system UI mode and applies it by restarting the
 * app. initData reads the stored mode into sysMode and copies it into mode. Taps on the three
 * options change only mode, redraw the check marks through updateView, and enable submit only
 * while mode differs from sysMode. Submit saves mode, finishes the tracked activities, applies the
 * theme and starts AppLauncherActivity.
 */
package com.dallalor.zenratia.ui.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.CoreSPEngine
import com.dallalor.core.util.ThemeHelper
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.ui.AppLauncherActivity

class UIModeActivity : AppBaseActivity() {
    /**
     * Pending selection. An empty string means follow the system default, which updateView's else
     * branch marks.
     */
    var mode = ""
    /**
     * Mode stored when the screen opened. Every option tap and submit compares mode against it.
     */
    var sysMode = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_ui_mode
    }

    override fun initData() {
        super.initData()
        sysMode = CoreSPEngine.getInstance().uiMode
        mode = sysMode
        // Starts disabled because mode was just copied from sysMode, so there is nothing to save
        // yet.
        findViewById<TextView>(R.id.tv_submit).isEnabled = false
        updateView()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_theme_light).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_theme_dark).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_theme_default).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    /**
     * Clears all three drawables before setting one, so at most one option shows the check mark.
     * Any value other than "ui_light" or "ui_dark", including "", marks the default option.
     */
    fun updateView(){
        findViewById<TextView>(R.id.tv_theme_light).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.tv_theme_dark).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.tv_theme_default).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        when (mode){
            "ui_light" -> findViewById<TextView>(R.id.tv_theme_light).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_duigou, 0)
            "ui_dark" -> findViewById<TextView>(R.id.tv_theme_dark).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_duigou, 0)
            else -> findViewById<TextView>(R.id.tv_theme_default).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_duigou, 0)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_theme_light -> {
                mode = "ui_light"
                // For example, with "ui_dark" stored, tapping light enables submit and tapping
                // dark again disables it.
                findViewById<TextView>(R.id.tv_submit).isEnabled = sysMode != mode
                updateView()
            }
            com.zenratia.A6072114656807.R.id.tv_theme_dark -> {
                mode = "ui_dark"
                findViewById<TextView>(R.id.tv_submit).isEnabled = sysMode != mode
                updateView()
            }
            com.zenratia.A6072114656807.R.id.tv_theme_default -> {
                mode = ""
                findViewById<TextView>(R.id.tv_submit).isEnabled = sysMode != mode
                updateView()
            }
            com.dallalor.core.R.id.tv_submit -> {
                // If the mode is unchanged, nothing is saved or restarted and the screen just
                // closes.
                if (mode != sysMode){
                    CoreSPEngine.getInstance().uiMode = mode
                    // Runs after the new mode is persisted and before the theme switch and
                    // relaunch, so the new screen stack starts from the launcher.
                    ActivityTask.getInstance().finishAll()
                    ThemeHelper.applyTheme(mode)
                    val intent = Intent(this, AppLauncherActivity::class.java)
                    if (this !is Activity) {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                }
                finish()
            }
        }
    }
}

package com.dallalor.core.util

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.dallalor.core.CoreConfig
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.data.CoreSPEngine

/**
 * Light and dark UI. The chosen mode (CoreConstants.UI_MODE_LIGHT, UI_MODE_DARK, or "" to follow
 * the system) is kept in CoreSPEngine.uiMode and applied through AppCompatDelegate.
 */
object ThemeHelper {

    /** True when the UI currently shows the dark theme. */
    @get:JvmName("nightModeValue")
    val isNightMode: Boolean
        get() = isNightMode()

    @JvmStatic
    fun isNightMode(): Boolean {
        return when (CoreSPEngine.getInstance().uiMode) {
            CoreConstants.UI_MODE_DARK -> true
            CoreConstants.UI_MODE_LIGHT -> false
            else -> {
                val app = CoreConfig.getInstance().application ?: return false
                app.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            }
        }
    }

    /** Applies the saved mode. */
    @JvmStatic
    fun setTheme() {
        applyTheme(CoreSPEngine.getInstance().uiMode)
    }

    @JvmStatic
    fun applyTheme(mode: String?) {
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                CoreConstants.UI_MODE_DARK -> AppCompatDelegate.MODE_NIGHT_YES
                CoreConstants.UI_MODE_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    /** The name of the saved mode for the settings screen. */
    @JvmStatic
    fun getThemeText(): String {
        return when (CoreSPEngine.getInstance().uiMode) {
            CoreConstants.UI_MODE_DARK -> "深色模式"
            CoreConstants.UI_MODE_LIGHT -> "浅色模式"
            else -> "跟随系统"
        }
    }
}

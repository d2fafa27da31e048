/*
 * Reads and writes the library's private SharedPreferences file, fetched on each call through the
 * application that CoreConfig supplies. Writes use apply, so they reach disk asynchronously while
 * later reads in the process already see the new value.
 */
package com.dallalor.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallalor.core.CoreConfig;

/**
 * The library's own preferences (file "core_sp"): device ids, brand checks and the UI mode.
 */
public class CoreSPEngine {

    private static final String SP_NAME = "core_sp";
    private static final CoreSPEngine INSTANCE = new CoreSPEngine();

    public static CoreSPEngine getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        // Needs CoreConfig to supply an application; a null one would throw here.
        return CoreConfig.getInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return sp().contains(key);
    }

    public String getString(String key) {
        // Absent keys read as "" and absent booleans as false, so contains tells a stored empty
        // value from a missing key.
        return sp().getString(key, "");
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * CoreConstants.UI_MODE_LIGHT, UI_MODE_DARK, or "" to follow the system.
     */
    public String getUiMode() {
        return sp().getString(CoreConstants.SP_KEY_UI_MODE, "");
    }

    public void setUiMode(String uiMode) {
        sp().edit().putString(CoreConstants.SP_KEY_UI_MODE, uiMode).apply();
    }
}

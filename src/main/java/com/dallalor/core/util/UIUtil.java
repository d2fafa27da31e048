package com.dallalor.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.dallalor.core.CoreConfig;

/**
 * Screen sizes, dp conversion, status bar and the app's screen-width density adaptation: every
 * screen is laid out as DESIGN_WIDTH_DP wide (phones; pads keep the system density).
 */
public class UIUtil {

    /** Design width of the layouts in dp. */
    public static final float DESIGN_WIDTH_DP = 375f;

    private static final String SP_NAME = "core_ui";
    private static final String KEY_STATUS_BAR_HEIGHT = "status_bar_height";
    private static int sSavedStatusBarHeight = -1;

    public static int dp2px(Context context, float dp) {
        float density = getDisplayMetrics(context).density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The metrics the context currently uses (adapted density included).
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            context = CoreConfig.getInstance().getApplication();
        }
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The device's own metrics, unaffected by the density adaptation.
     */
    public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(Resources.getSystem().getDisplayMetrics());
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            }
        }
        return dm;
    }

    /**
     * Sets the density of the activity and the application so that the screen width is
     * DESIGN_WIDTH_DP. Pads with the pad UI keep the system density.
     */
    public static void setCusomDensity(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        if (SystemUtil.INSTANCE.isFitPadUI(activity)) {
            setOrginalDensity(activity);
            return;
        }
        // The portrait width, so the density stays the same when the screen turns.
        int width = Math.min(system.widthPixels, system.heightPixels);
        float density = width / DESIGN_WIDTH_DP;
        float scaledDensity = density * (system.scaledDensity / system.density);
        apply(activity.getResources().getDisplayMetrics(), density, scaledDensity);
        Application app = activity.getApplication();
        if (app != null) {
            apply(app.getResources().getDisplayMetrics(), density, scaledDensity);
        }
    }

    /**
     * Puts the system density back on the activity (screens whose views need real pixels).
     */
    public static void setOrginalDensity(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        apply(activity.getResources().getDisplayMetrics(), system.density, system.scaledDensity);
    }

    private static void apply(DisplayMetrics dm, float density, float scaledDensity) {
        dm.density = density;
        dm.scaledDensity = scaledDensity;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Height of the status bar in pixels: the measured value saved by saveStatusBarHeight, else the
     * system dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int saved = getMySavedStatusBarHeight();
        if (saved > 0) {
            return saved;
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void saveStatusBarHeight(int height) {
        sSavedStatusBarHeight = height;
        sp().edit().putInt(KEY_STATUS_BAR_HEIGHT, height).apply();
    }

    /**
     * The status bar height saved by saveStatusBarHeight, 0 when none is saved.
     */
    public static int getMySavedStatusBarHeight() {
        if (sSavedStatusBarHeight < 0) {
            sSavedStatusBarHeight = sp().getInt(KEY_STATUS_BAR_HEIGHT, 0);
        }
        return sSavedStatusBarHeight;
    }

    private static SharedPreferences sp() {
        return CoreConfig.getInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * White status bar.
     */
    public static void setStatusBarColor(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}

package com.dallalor.zenratia.ui.login.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Common part of the one-key login page styles: the activity and auth helper they configure, the
 * screen size in dp that places their views, and the "switch to another way" link.
 */
public abstract class BaseUIConfig {
    public static final int TYPE_FULL_PORT = 0;
    public static final int TYPE_CUSTOM_XML = 1;

    public Activity mActivity;
    public Context mContext;
    public PhoneNumberAuthHelper mAuthHelper;
    public int mScreenWidthDp;
    public int mScreenHeightDp;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        if (type == TYPE_CUSTOM_XML) {
            return new CustomXmlConfig(activity, authHelper);
        }
        return new FullPortConfig(activity, authHelper);
    }

    /**
     * Sets the auth page's style and callbacks on mAuthHelper.
     */
    public abstract void configAuthPage();

    /**
     * Reads the screen size in dp; a landscape orientation swaps width and height.
     */
    protected void updateScreenSize(int authPageScreenOrientation) {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int widthDp = (int) (dm.widthPixels / dm.density);
        int heightDp = (int) (dm.heightPixels / dm.density);
        boolean landscape = authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (landscape == (widthDp < heightDp)) {
            mScreenWidthDp = heightDp;
            mScreenHeightDp = widthDp;
        } else {
            mScreenWidthDp = widthDp;
            mScreenHeightDp = heightDp;
        }
    }

    /**
     * The "switch to another way" link, centred horizontally at marginTop dp.
     */
    protected View initSwitchView(int marginTop) {
        TextView switchTV = new TextView(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, dp2px(marginTop), 0, 0);
        switchTV.setText("切换到其他方式");
        switchTV.setTextColor(Color.parseColor("#666666"));
        switchTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        switchTV.setGravity(Gravity.CENTER);
        switchTV.setLayoutParams(params);
        return switchTV;
    }

    private int dp2px(float dp) {
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}

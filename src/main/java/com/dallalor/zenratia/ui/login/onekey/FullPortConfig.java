/*
 * Configures the same one-key login SDK page in a full-screen portrait style, adding a single view
 * through addAuthRegistViewConfig rather than an XML layout. configAuthPage registers a click
 * listener for the SDK control codes and clears earlier page and privacy-dialog configs. It then
 * adds a switch view that leads to LoginCommonActivity, listens for results of activities started
 * from the auth page, and sizes and styles the page and its privacy dialog. It uses the helper,
 * activity, context and screen-size fields inherited from BaseUIConfig, as CustomXmlConfig does.
 */
package com.dallalor.zenratia.ui.login.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.ui.login.LoginCommonActivity;
import com.mobile.auth.gatewayauth.ActivityResultListener;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FullPortConfig extends BaseUIConfig{

    /**
     * The log tag here is a fixed string, not the class name.
     */
    private final String TAG = "全屏竖屏样式";
    public FullPortConfig(Activity activity, PhoneNumberAuthHelper mAuthHelper) {
        super(activity, mAuthHelper);
    }


    /**
     * Registers everything in the same order as CustomXmlConfig, but has no cases for checkbox or
     * protocol clicks (700003, 700004), which fall to default.
     */
    @Override
    public void configAuthPage() {
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // Parses the payload the same way as CustomXmlConfig: malformed JSON becomes an
                // empty object, so isChecked then reads as false.
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                switch (code) {
                    // 切换其他登录方式
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    // 点击登录按钮
                    case "700002":
                        boolean isChecked = jsonObject.optBoolean("isChecked");
                        if (!isChecked) {
                            // The unticked-checkbox toast goes through ToastUtil instead of a
                            // Toast built from mContext.
                            ToastUtil.showToastShort(R.string.custom_toast);
                        }
                        break;
                    // 默认返回按钮
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        mAuthHelper.quitLoginPage();
                        break;
                    // 左上角返回按钮
                    case "700010":
                        // Both back codes quit without the log line that the default back button
                        // writes.
                        mAuthHelper.quitLoginPage();
                        break;
                    // 物理返回键
                    case "700011":
                        mAuthHelper.quitLoginPage();
                        break;
                    default:
                        break;
                }

            }
        });

        //移除授权页默认样式
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        //移除授权页隐私二次弹窗默认样式
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        // Clears the page and privacy-dialog configs registered earlier, so a previously applied
        // configuration does not carry over.
        mAuthHelper.removePrivacyRegisterXmlConfig();


        Drawable logBtnImgDrawable = mContext.getDrawable(R.drawable.selector_solid_btn_bg_r);

        // The added view is keyed "switch_msg", built by initSwitchView with 350, and placed in
        // root view 0.
        Drawable privacyButtonBgImgDrawable = mContext.getDrawable(R.drawable.shape_main_green_rect_r_bg);

        //自定义授权页控件--设置一键登录页面底部状态为切换账号按钮
        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(350))
                // 添加到授权页主体区域
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        Intent intent = new Intent(mActivity, LoginCommonActivity.class);
                        mActivity.startActivity(intent);
                        // Unlike the switch in CustomXmlConfig, this one also closes the auth page
                        // after starting LoginCommonActivity.
                        mAuthHelper.quitLoginPage();
                    }
                }).build());

        //授权页面当前界面启动其他Activity回调监听
        mAuthHelper.setActivityResultListener(new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.i(TAG, "requestcode=" + requestCode + ";resultcode=" + resultCode + ";data=" + data);
                // Every result is logged first; only requestCode 1002 together with resultCode 1
                // closes the auth page.
                if (requestCode == 1002 && resultCode == 1) {
                    mAuthHelper.quitLoginPage();
                }
            }
        });

        //授权界面设置屏幕方向，可以指定横屏或竖屏
        int screenOriention = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // On API level 26 only, the page follows the orientation of the activity behind it; every
        // other level uses sensor portrait.
        if (Build.VERSION.SDK_INT == 26) {
            screenOriention = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // The screen size is refreshed with the chosen orientation before the dialog size below
        // reads the inherited dp dimensions.
        updateScreenSize(screenOriention);

        int authPrivacyRealWidth = (int) (mScreenWidthDp * 3 / 4f);
        // The dialog is three quarters as wide and half as tall as the screen: 360 by 800 dp gives
        // 270 by 400 dp, taller than the two-fifths dialog in CustomXmlConfig.
        int authPrivacyRealHeight = (int) (mScreenHeightDp / 2.0f);

        int mainColor = HlsApp.Companion.getMainColor();


        // The launcher icon is supplied as the page logo, and its intrinsic size is written to the
        // debug log first.
        Drawable drawable = mContext.getDrawable(R.mipmap.ic_launcher);
        LogUtil.writeDebug("logoDrawable w:" +  drawable.getIntrinsicWidth() + ",h:" +
                drawable.getIntrinsicHeight());


        // Unlike CustomXmlConfig, this builder colours the navigation and status bars with the
        // main colour, supplies a logo, and sets white dialog button text plus a colour path. It
        // sets no vertical offsets.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyOperatorColor(mainColor)
                .setNumberTextSpace(0.3f)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(true)
                .setNavColor(mainColor)
                .setStatusBarColor(mainColor)
                .setWebViewStatusBarColor(mainColor)
                .setWebHiddeProgress(true)
                .privacyAlertProtocolNameUseUnderLine(true)
                .setPrivacyState(true)
                .setLightColor(true)
                .setBottomNavColor(Color.TRANSPARENT)
                .setWebNavTextSizeDp(20)
                .setProtocolShakePath("protocol_shake")
                .setCheckBoxShakePath("protocol_shake")
                // 设置图片
                .setLogoImgDrawable(drawable)
                .setScreenOrientation(screenOriention)

                .setLogBtnBackgroundDrawable(logBtnImgDrawable)
                .setPrivacyAlertBtnBackgroundImgDrawable(privacyButtonBgImgDrawable)
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertBackgroundColor(Color.WHITE)
                .setPrivacyAlertMaskAlpha(0.5f)
                .setPrivacyAlertAlignment(Gravity.CENTER)
                .setPrivacyAlertWidth(authPrivacyRealWidth)
                .setPrivacyAlertHeight(authPrivacyRealHeight)
                .setPrivacyAlertCornerRadiusArray(new int[]{10, 10, 10, 10})
                .setPrivacyAlertTitleTextSize(15)
                .setPrivacyAlertTitleColor(Color.BLACK)
                .setPrivacyAlertContentTextSize(12)
                .setPrivacyAlertContentColor(Color.RED)
                .setPrivacyAlertContentHorizontalMargin(40)
                .setPrivacyAlertContentVerticalMargin(30)
                .setPrivacyAlertBtnTextColor(Color.WHITE)
                .setPrivacyAlertBtnTextColorPath("privacy_alert_btn_color")
                .create());


    }
}

/*
 * Configures the one-key phone-number login page of the gateway auth SDK using a custom XML layout
 * in portrait. configAuthPage first registers a single click listener that reacts to the SDK's
 * string control codes. It then removes any page and privacy-dialog configs registered earlier and
 * registers the custom_full_port layout, wiring its back and switch views once the SDK has created
 * them. Finally it refreshes the screen size and builds the AuthUIConfig, whose offsets and dialog
 * size come from the inherited screen dimensions. The helper, activity, context and screen-size
 * fields come from BaseUIConfig, which FullPortConfig also extends.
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
import android.view.View;
import android.widget.Toast;

import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.ui.login.LoginCommonActivity;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomXmlConfig extends BaseUIConfig {

    /**
     * The log tag is the simple class name, so every log line below is tagged CustomXmlConfig.
     */
    private final String TAG = CustomXmlConfig.class.getSimpleName();

    /**
     * The constructor only hands the activity and SDK helper to BaseUIConfig; nothing is
     * registered until configAuthPage runs.
     */
    public CustomXmlConfig(Activity activity, PhoneNumberAuthHelper mAuthHelper) {
        super(activity, mAuthHelper);
    }

    /**
     * Only registers listeners, layouts and a UI config on mAuthHelper and shows nothing itself;
     * the remove calls clear what an earlier configuration registered before this one adds its
     * own.
     */
    @Override
    public void configAuthPage() {
        //添加页面控件点击事件回调，可根据不同tag在jsonObj中获取不同返回数据，按需处理
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            // The SDK calls this with a control code and an optional JSON payload; codes not
            // listed reach default and are ignored.
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // A non-empty payload is parsed; malformed JSON is replaced by an empty object,
                // whose optBoolean then yields false and optString an empty string.
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                // A switch on a String compares with equals, so the code must match exactly, for
                // example "700002" for the login button.
                switch (code) {
                    // 切换其他登录方式
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    // checkbox状态变化
                    case "700003":
                        Log.e(TAG, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        break;
                    // 点击登录按钮
                    case "700002":
                        // When isChecked is false or missing (optBoolean reads a missing key as
                        // false), only a short toast from R.string.custom_toast is shown; nothing
                        // else happens here.
                        if (!jsonObject.optBoolean("isChecked")) {
                            Toast.makeText(mContext, R.string.custom_toast, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // 点击协议
                    case "700004":
                        // optString returns an empty string for a missing key, so the log line
                        // below still prints when name or url is absent.
                        String name = jsonObject.optString("name");
                        String url = jsonObject.optString("url");
                        Log.e(TAG, "点击协议，name: " + name + ", url: " + url);
                        break;
                    // 默认返回按钮
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        // The default back button, the top-left back button and the hardware back
                        // key (700000, 700010, 700011) all close the page through quitLoginPage.
                        mAuthHelper.quitLoginPage();
                        break;
                    // 左上角返回按钮
                    case "700010":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        mAuthHelper.quitLoginPage();
                        break;
                    // 物理返回键
                    case "700011":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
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
        // Both the main page and the privacy second-confirmation dialog lose their earlier XML and
        // view configs, so only the layout and builder set below apply.
        mAuthHelper.removePrivacyRegisterXmlConfig();

        int screenOriention = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // On API level 26 only, the orientation becomes SCREEN_ORIENTATION_BEHIND, following the
        // activity underneath; every other level uses sensor portrait. The same value later goes
        // to both updateScreenSize and setScreenOrientation, so the two agree.
        if (Build.VERSION.SDK_INT == 26) {
            screenOriention = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        //自定义授权页视图
        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_full_port, new AbstractPnsViewDelegate(){
                    @Override
                    public void onViewCreated(View view) {
                        // The custom back image closes the auth page, just as the SDK back codes
                        // do in the listener.
                        findViewById(R.id.iv_onekeylogin_back).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAuthHelper.quitLoginPage();
                            }
                        });

                        // The switch text starts LoginCommonActivity from the hosting activity;
                        // unlike the back view, it does not call quitLoginPage.
                        findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(mActivity, LoginCommonActivity.class);
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                })
                .build());

        //设置屏幕尺寸
        updateScreenSize(screenOriention);


        //隐私二次弹窗

        int authPrivacyRealHeight = (int) (mScreenHeightDp / 2.5f);
        // The privacy dialog takes three quarters of the screen width and two fifths of its
        // height, computed from the inherited dp sizes after updateScreenSize has run: 360 by 800
        // dp gives 270 by 320 dp, and the int casts drop any fraction.
        int authPrivacyRealWidth = (int) (mScreenWidthDp * 3 / 4f);
        // One app-wide main colour tints the operator privacy text, the web view status bar and
        // the dialog button text.
        int mainColor = HlsApp.Companion.getMainColor();



        Drawable privacyLogBtnImgDrawable = mContext.getDrawable(R.drawable.selector_solid_btn_bg_r);

        // In the builder, vertical positions are measured from half the screen height: with 800 dp
        // the slogan sits at 300, the number at 340 and the login button at 400 dp. The login
        // button uses the selector drawable above, and the dialog button uses this shape drawable.
        Drawable privacyBtnImgDrawable =  mContext.getDrawable(R.drawable.shape_main_color_false_r_bg);


        //自定义授权页面样式
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyOperatorColor(mainColor)
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(false)
                .setSloganOffsetY(mScreenHeightDp/2 - 100)
                .setNumFieldOffsetY(mScreenHeightDp/2 - 60)
                .setLogBtnOffsetY(mScreenHeightDp/2)
                .setLogBtnTextSizeDp(18)
                .setWebHiddeProgress(true)
                .setSwitchAccHidden(true)
                .setPrivacyState(true)
                .setCheckboxHidden(false)
                .setLightColor(true)
                .setNavColor(0)
                .setStatusBarColor(0)
                .setWebViewStatusBarColor(mainColor)
                //设置状态栏UI样式为全屏模式
                .setStatusBarUIFlag(1 << 10)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolShakePath("protocol_shake")
                .setCheckBoxShakePath("protocol_shake")
                .setScreenOrientation(screenOriention)
                //自定义样式
                .setLogBtnBackgroundDrawable(privacyLogBtnImgDrawable)
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertBtnWidth(180)
                .setPrivacyAlertBtnHeigth(44)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertBackgroundColor(Color.WHITE)
                .setPrivacyAlertMaskIsNeedShow(true)
                .setPrivacyAlertMaskAlpha(0.5f)
                .setPrivacyAlertMaskColor(Color.BLACK)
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
                .setPrivacyAlertBtnBackgroundImgDrawable(privacyBtnImgDrawable)
                .setPrivacyAlertBtnTextSize(15)
                .setPrivacyAlertBtnTextColor(mainColor)
                .setTapPrivacyAlertMaskCloseAlert(true)
                .create());

    }
}

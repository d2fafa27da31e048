// Stand-in for the Aliyun phone-number one-key log-in SDK (com.mobile.auth.gatewayauth), which no registry
// serves: the look of the auth page, kept by name.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects auth-page look settings in one map keyed by setting name. Each setter stores its
 * argument unchecked under a fixed key and returns the builder, so calls chain; calling the same
 * setter twice keeps only the later value.
 */
public class AuthUIConfig {
    /**
     * Primitive arguments are boxed into Integer, Float or Boolean here. Arrays and drawables are
     * stored as the same references the caller passed.
     */
    final Map<String, Object> values = new HashMap<>();

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setPrivacyBefore(String value) { config.values.put("privacyBefore", value); return this; }
        public Builder setPrivacyOperatorColor(int value) { config.values.put("privacyOperatorColor", value); return this; }
        public Builder setVendorPrivacyPrefix(String value) { config.values.put("vendorPrivacyPrefix", value); return this; }
        public Builder setVendorPrivacySuffix(String value) { config.values.put("vendorPrivacySuffix", value); return this; }
        public Builder setPrivacyState(boolean value) { config.values.put("privacyState", value); return this; }
        public Builder privacyAlertProtocolNameUseUnderLine(boolean value) { config.values.put("privacyAlertProtocolNameUseUnderLine", value); return this; }
        public Builder setNumberTextSpace(float value) { config.values.put("numberTextSpace", value); return this; }
        public Builder setNumFieldOffsetY(int value) { config.values.put("numFieldOffsetY", value); return this; }
        public Builder setLogBtnOffsetY(int value) { config.values.put("logBtnOffsetY", value); return this; }
        public Builder setLogBtnTextSizeDp(int value) { config.values.put("logBtnTextSizeDp", value); return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable value) { config.values.put("logBtnBackgroundDrawable", value); return this; }
        public Builder setLogBtnToastHidden(boolean value) { config.values.put("logBtnToastHidden", value); return this; }
        public Builder setSwitchAccHidden(boolean value) { config.values.put("switchAccHidden", value); return this; }
        public Builder setCheckboxHidden(boolean value) { config.values.put("checkboxHidden", value); return this; }
        public Builder setNavHidden(boolean value) { config.values.put("navHidden", value); return this; }
        public Builder setLogoHidden(boolean value) { config.values.put("logoHidden", value); return this; }
        public Builder setSloganHidden(boolean value) { config.values.put("sloganHidden", value); return this; }
        public Builder setSloganOffsetY(int value) { config.values.put("sloganOffsetY", value); return this; }
        public Builder setLogoImgDrawable(Drawable value) { config.values.put("logoImgDrawable", value); return this; }
        public Builder setNavColor(int value) { config.values.put("navColor", value); return this; }
        public Builder setStatusBarColor(int value) { config.values.put("statusBarColor", value); return this; }
        public Builder setStatusBarUIFlag(int value) { config.values.put("statusBarUIFlag", value); return this; }
        public Builder setWebViewStatusBarColor(int value) { config.values.put("webViewStatusBarColor", value); return this; }
        public Builder setWebHiddeProgress(boolean value) { config.values.put("webHiddeProgress", value); return this; }
        public Builder setWebNavTextSizeDp(int value) { config.values.put("webNavTextSizeDp", value); return this; }
        public Builder setLightColor(boolean value) { config.values.put("lightColor", value); return this; }
        public Builder setBottomNavColor(int value) { config.values.put("bottomNavColor", value); return this; }
        public Builder setScreenOrientation(int value) { config.values.put("screenOrientation", value); return this; }
        public Builder setProtocolShakePath(String value) { config.values.put("protocolShakePath", value); return this; }
        public Builder setCheckBoxShakePath(String value) { config.values.put("checkBoxShakePath", value); return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean value) { config.values.put("privacyAlertIsNeedShow", value); return this; }
        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) { config.values.put("privacyAlertIsNeedAutoLogin", value); return this; }
        public Builder setPrivacyAlertAlignment(int value) { config.values.put("privacyAlertAlignment", value); return this; }
        public Builder setPrivacyAlertWidth(int value) { config.values.put("privacyAlertWidth", value); return this; }
        public Builder setPrivacyAlertHeight(int value) { config.values.put("privacyAlertHeight", value); return this; }
        public Builder setPrivacyAlertCornerRadiusArray(int[] value) { config.values.put("privacyAlertCornerRadiusArray", value); return this; }
        public Builder setPrivacyAlertBackgroundColor(int value) { config.values.put("privacyAlertBackgroundColor", value); return this; }
        public Builder setTapPrivacyAlertMaskCloseAlert(boolean value) { config.values.put("tapPrivacyAlertMaskCloseAlert", value); return this; }
        public Builder setPrivacyAlertMaskIsNeedShow(boolean value) { config.values.put("privacyAlertMaskIsNeedShow", value); return this; }
        public Builder setPrivacyAlertMaskAlpha(float value) { config.values.put("privacyAlertMaskAlpha", value); return this; }
        public Builder setPrivacyAlertMaskColor(int value) { config.values.put("privacyAlertMaskColor", value); return this; }
        public Builder setPrivacyAlertTitleTextSize(int value) { config.values.put("privacyAlertTitleTextSize", value); return this; }
        public Builder setPrivacyAlertTitleColor(int value) { config.values.put("privacyAlertTitleColor", value); return this; }
        public Builder setPrivacyAlertContentTextSize(int value) { config.values.put("privacyAlertContentTextSize", value); return this; }
        public Builder setPrivacyAlertContentColor(int value) { config.values.put("privacyAlertContentColor", value); return this; }
        public Builder setPrivacyAlertContentHorizontalMargin(int value) { config.values.put("privacyAlertContentHorizontalMargin", value); return this; }
        public Builder setPrivacyAlertContentVerticalMargin(int value) { config.values.put("privacyAlertContentVerticalMargin", value); return this; }
        public Builder setPrivacyAlertBtnWidth(int value) { config.values.put("privacyAlertBtnWidth", value); return this; }
        public Builder setPrivacyAlertBtnHeigth(int value) { config.values.put("privacyAlertBtnHeigth", value); return this; }
        public Builder setPrivacyAlertBtnTextSize(int value) { config.values.put("privacyAlertBtnTextSize", value); return this; }
        public Builder setPrivacyAlertBtnTextColor(int value) { config.values.put("privacyAlertBtnTextColor", value); return this; }
        public Builder setPrivacyAlertBtnTextColorPath(String value) { config.values.put("privacyAlertBtnTextColorPath", value); return this; }
        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable value) { config.values.put("privacyAlertBtnBackgroundImgDrawable", value); return this; }

        /**
         * Returns the builder's single config object rather than a fresh one each time, so a
         * setter called after create also changes every config already returned.
         */
        public AuthUIConfig create() {
            return config;
        }
    }
}

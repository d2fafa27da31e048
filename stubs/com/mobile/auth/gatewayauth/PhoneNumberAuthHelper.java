// Stand-in for the Aliyun phone-number one-key log-in SDK (com.mobile.auth.gatewayauth), which no registry
// serves. One-key log-in asks the mobile carrier's gateway for a token for the SIM's number, a sign-in
// service that can't be reached here: getLoginToken reports failure to the listener (no SIM, or no token),
// so the app falls back to its other ways to log in. The auth page configuration is kept.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private AuthUIConfig uiConfig;
    private AuthUIControlClickListener uiClickListener;
    private ActivityResultListener activityResultListener;
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    private AuthRegisterXmlConfig xmlConfig;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean sim = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        String ret = sim ? TokenRet.toJson(ResultCode.CODE_GET_TOKEN_FAIL, "获取token失败")
                : TokenRet.toJson(ResultCode.CODE_ERROR_NO_SIM_FAIL, "未检测到sim卡");
        handler.post(() -> {
            if (listener != null) listener.onTokenFailed(ret);
        });
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(AuthUIControlClickListener l) { uiClickListener = l; }
    public void setAuthUIConfig(AuthUIConfig config) { uiConfig = config; }
    public void setActivityResultListener(ActivityResultListener l) { activityResultListener = l; }
    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) { viewConfigs.put(id, config); }
    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) { xmlConfig = config; }
    public void removeAuthRegisterViewConfig() { viewConfigs.clear(); }
    public void removeAuthRegisterXmlConfig() { xmlConfig = null; }
    public void removePrivacyAuthRegisterViewConfig() { }
    public void removePrivacyRegisterXmlConfig() { }
}

// Stand-in for the WeCom (WeWork) share SDK (com.tencent.wework.api), which no registry serves. Sharing
// goes through the WeCom app, a host program that is not here: isWWAppInstalled asks the package manager, and a
// message is refused (the handler hears a failed response).
package com.tencent.wework.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWSimpleRespMessage;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                return true;
            }

            @Override
            public boolean isWWAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.wework", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWWAppSupportAPI() {
                return isWWAppInstalled();
            }

            @Override
            public boolean sendMessage(BaseMessage message) {
                return false;
            }

            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
                if (handler != null) handler.handleResp(new WWSimpleRespMessage(WWSimpleRespMessage.ERR_FAILED, "WeCom share is not available"));
                return false;
            }
        };
    }
}

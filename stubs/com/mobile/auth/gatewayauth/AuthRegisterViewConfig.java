// Stand-in for the Aliyun phone-number one-key log-in SDK (com.mobile.auth.gatewayauth), which no registry
// serves: a custom view added to the auth page.
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {
    View view;
    int rootViewId;
    CustomInterface customInterface;

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setView(View view) { config.view = view; return this; }
        public Builder setRootViewId(int id) { config.rootViewId = id; return this; }
        public Builder setCustomInterface(CustomInterface c) { config.customInterface = c; return this; }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}

// Stand-in for the Aliyun phone-number one-key log-in SDK (com.mobile.auth.gatewayauth), which no registry
// serves: fills the custom layout of the auth page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View root;

    public abstract void onViewCreated(View view);

    /** Called with the inflated layout. */
    public void attach(View view) {
        root = view;
        onViewCreated(view);
    }

    public View findViewById(int id) {
        return root == null ? null : root.findViewById(id);
    }
}

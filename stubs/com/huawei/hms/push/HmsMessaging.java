// Stand-in for Huawei HMS Push (com.huawei.hms / com.huawei.hmf), served only by Huawei's repository. HMS Core
// is missing here, so turning push on or off fails with "service missing"; the auto-init flag is kept.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

public class HmsMessaging {
    private static HmsMessaging instance;
    private boolean autoInitEnabled;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) instance = new HmsMessaging();
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public Task<Void> turnOnPush() {
        return new Task<>(false, new ApiException(ApiException.SERVICE_MISSING, "HMS Core is not available"));
    }

    public Task<Void> turnOffPush() {
        return new Task<>(false, new ApiException(ApiException.SERVICE_MISSING, "HMS Core is not available"));
    }
}

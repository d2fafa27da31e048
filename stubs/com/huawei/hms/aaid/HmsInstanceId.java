// Stand-in for Huawei HMS Push (com.huawei.hms / com.huawei.hmf), served only by Huawei's repository. HMS Core
// is missing here, so asking for a push token fails with "service missing".
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(ApiException.SERVICE_MISSING, "HMS Core is not available");
    }
}

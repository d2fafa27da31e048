// Stand-in for the JPush SDK (cn.jpush.android), not served by any Maven registry here. The push service
// runs in this service on a device; here it does nothing and can't be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

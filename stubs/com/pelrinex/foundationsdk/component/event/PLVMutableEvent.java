// Stand-in for the settable event of the live-scenes SDK's foundation module (com.pelrinex.foundationsdk), which
// no registry serves: set() hands the value to the observers at once (main thread), post() from the main looper.
package com.pelrinex.foundationsdk.component.event;

import android.os.Handler;
import android.os.Looper;

public class PLVMutableEvent<T> extends PLVEvent<T> {
    public void set(T value) {
        dispatch(value);
    }

    public void post(T value) {
        new Handler(Looper.getMainLooper()).post(() -> dispatch(value));
    }
}

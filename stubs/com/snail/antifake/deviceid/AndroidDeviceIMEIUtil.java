// Stand-in for the emulator-check library AntiFakerAndroidChecker (com.snail.antifake), served only by
// JitPack: judges the device an emulator when it has no telephony, as an emulator without a SIM would.
package com.snail.antifake.deviceid;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidDeviceIMEIUtil {
    public static boolean isRunOnEmulator(Context context) {
        return context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}

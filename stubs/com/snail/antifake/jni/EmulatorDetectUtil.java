// Stand-in for the emulator-check library AntiFakerAndroidChecker (com.snail.antifake), served only by
// JitPack; its check runs native code. This one reads the build fingerprint and hardware names instead.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public class EmulatorDetectUtil {
    public static boolean isEmulator(Context context) {
        String hw = (Build.HARDWARE + " " + Build.PRODUCT + " " + Build.FINGERPRINT).toLowerCase();
        return hw.contains("goldfish") || hw.contains("ranchu") || hw.contains("vbox")
                || hw.contains("generic") || hw.contains("sdk_gphone") || hw.contains("emulator");
    }
}

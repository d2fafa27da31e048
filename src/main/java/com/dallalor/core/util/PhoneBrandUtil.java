/*
 * Identifies the device maker and its ROM family. getPhoneBrand reads Build.MANUFACTURER once,
 * lowercases it and keeps it in a static field for the life of the process; the isHuaWei,
 * isXiaoMi, isOppo and isVivo checks do substring tests on that value. The MIUI, EMUI, ColorOS,
 * FuntouchOS and Smartisan checks read system properties through SystemUtil and store each boolean
 * in CoreSPEngine under its own key, so later calls return the stored answer without probing
 * again. The Harmony and Flyme checks are not stored and run fresh on every call.
 */
package com.dallalor.core.util;

import android.os.Build;

import com.dallalor.core.data.CoreSPEngine;

// 判断手机品牌
public class PhoneBrandUtil {
    public final static String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    public final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public final static String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    // 魅族rom版本号ro.build.display.id中如果包含flyme;

    public final static String KEY_VERSION_EMUI = "ro.build.version.emui"; //huawei

    public final static String KEY_VERSION_OPPO = "ro.build.version.opporom"; //ColorOS

    public final static String KEY_VERSION_VIVO = "ro.vivo.os.version";    //FuntouchOS

    public final static String KEY_VERSION_SMARTISAN = "ro.smartisan.version";  // Smartisan OS

    /**
     * Lowercased manufacturer, computed on the first getPhoneBrand call; null means it has not
     * been computed yet.
     */
    private static String brand = null;
    // 获取手机厂商信息
    public static String getPhoneBrand() {
        if (null == brand) {
            String manufacturer = Build.MANUFACTURER;
            LogUtil.writeDebug("manufacturer:" + manufacturer);
            // A null or empty manufacturer becomes "unknown", so the brand checks below never see
            // null and simply return false.
            if (null != manufacturer && manufacturer.length() > 0) {
                brand = manufacturer.toLowerCase();
            } else {
                brand = "unknown";
            }
        }
        return brand;
    }
    public static boolean isHuaWei(){
        String brand = getPhoneBrand();
        // Substring matching, so any manufacturer text containing one of these three fragments
        // counts, e.g. "huawei" or "honor".
        return brand.contains("huawei") || brand.contains("honor") || brand.contains("oce");
    }
    public static boolean isXiaoMi(){
        return getPhoneBrand().contains("xiaomi");
    }
    public static boolean isOppo(){
        return getPhoneBrand().contains("oppo");
    }
    public static boolean isVivo(){
        return getPhoneBrand().contains("vivo");
    }

    /**
     * 判断miui系统 缓存判断
     */
    public static boolean isMIUISys() {
        final String tag = "sys_miui";
        // Once the key exists, the stored value wins even if the system properties would now
        // answer differently; clearing the key forces a new probe.
        if (CoreSPEngine.getInstance().contains(tag)) {
            return CoreSPEngine.getInstance().getBoolean(tag);
        }
        SystemUtil util = SystemUtil.INSTANCE;
        // MIUI counts as present if any one of the three properties is non-empty;
        // StringUtil.isEmpty also treats the text "null" and whitespace-only values as empty.
        boolean result = !(StringUtil.isEmpty(util.getSysProp(KEY_MIUI_VERSION_CODE))
                && StringUtil.isEmpty(util.getSysProp(KEY_MIUI_VERSION_NAME))
                && StringUtil.isEmpty(util.getSysProp(KEY_MIUI_INTERNAL_STORAGE)));
        CoreSPEngine.getInstance().putBoolean(tag, result);
        return result;
    }

    /**
     * 判断鸿蒙系统
     */
    public static boolean isHarmonyOs(){
        boolean result = false;
        Class<?> clz = null;
        try {
            // The class is looked up by reflection; if it is absent, the method is missing or it
            // returns null, the Throwable is swallowed and result stays false.
            clz = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = clz.getMethod("getOsBrand").invoke(clz);
            result = "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 判断emui系统 缓存判断
     */
    public static boolean isEmui() {
        final String tag = "sys_emui";
        if (CoreSPEngine.getInstance().contains(tag)) {
            return CoreSPEngine.getInstance().getBoolean(tag);
        }
        // Same store-then-probe pattern as isMIUISys but with one property; each OS check uses its
        // own key, so the results never overwrite one another.
        boolean result = !StringUtil.isEmpty(SystemUtil.INSTANCE.getSysProp(KEY_VERSION_EMUI));
        CoreSPEngine.getInstance().putBoolean(tag, result);
        return result;
    }

    /**
     * 判断coloros系统 缓存判断
     */
    public static boolean isColorOS() {
        final String tag = "sys_Color";
        if (CoreSPEngine.getInstance().contains(tag)) {
            return CoreSPEngine.getInstance().getBoolean(tag);
        }
        boolean result = !StringUtil.isEmpty(SystemUtil.INSTANCE.getSysProp(KEY_VERSION_OPPO));
        CoreSPEngine.getInstance().putBoolean(tag, result);
        return result;
    }

    /**
     * 判断funtouchos系统 缓存判断
     */
    public static boolean isFuntouchOS() {
        final String tag = "sys_funtouch";
        if (CoreSPEngine.getInstance().contains(tag)) {
            return CoreSPEngine.getInstance().getBoolean(tag);
        }
        boolean result = !StringUtil.isEmpty(SystemUtil.INSTANCE.getSysProp(KEY_VERSION_VIVO));
        CoreSPEngine.getInstance().putBoolean(tag, result);
        return result;
    }

    /**
     * 判断 Smartisan系统 缓存判断
     */
    public static boolean isSmartisan() {
        final String tag = "sys_Smartisan";
        if (CoreSPEngine.getInstance().contains(tag)) {
            return CoreSPEngine.getInstance().getBoolean(tag);
        }

        boolean result = !StringUtil.isEmpty(SystemUtil.INSTANCE.getSysProp(KEY_VERSION_SMARTISAN));
        CoreSPEngine.getInstance().putBoolean(tag, result);
        return result;
    }

    /**
     * 判断 Flyme系统
     */
    public static boolean isFlyme(){
        // Not stored: looks for FLYME, ignoring case, in the build display id or the manufacturer
        // on every call.
        return Build.DISPLAY.toUpperCase().contains("FLYME") || Build.MANUFACTURER.toUpperCase().contains("FLYME");
    }
}

/*
 * Holds one theme item with pictures, colors and a validity window; isValidTime checks whether the
 * item is in effect by comparing server time with that window.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.core.util.TimeUtil;
import com.dallalor.zenratia.util.AppUtil;

import java.util.ArrayList;

public class ThemeInfoBean {

    public String ID;
    public String code;
    public String name;
    public String content;
    public int validType;
    public String validBeginTime;
    public String validEndTime;

    public ArrayList<ThemePicBean> picUrl;

    public ThemeStateBean color;
    public String appPath;
    public String appPicUrl;

    public static boolean isValidTime(ThemeInfoBean adItem) {
        if (adItem == null) return false;
        // validType 2 skips the window; any other value needs serverTime strictly between begin
        // and end, so a time equal to either bound fails.
        if (adItem.validType == 2) return true;
        long serverTime = AppUtil.INSTANCE.getServerTime();
        // Both bounds are parsed with the "yyyy-MM-dd HH:mm:ss" pattern.
        return serverTime > TimeUtil.date2TimeStamp(adItem.validBeginTime, "yyyy-MM-dd HH:mm:ss")
                && serverTime < TimeUtil.date2TimeStamp(adItem.validEndTime, "yyyy-MM-dd HH:mm:ss");
    }
}

/*
 * Gift banner data with an image, a success image code and a time window; a static check tells
 * whether server time falls inside that window.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.core.util.TimeUtil;
import com.dallalor.zenratia.util.AppUtil;

public class UserGiftBean {

    /**
     * 图片
     */
    public String imgs;
    /**
     * 空或1关注 2签到 3领取
     */
    public String successImg;
    /**
     * 开始时间
     */
    public String beginTime;
    /**
     * 截止时间
     */
    public String endTime;

    /**
     * Parses both times as yyyy-MM-dd HH:mm:ss and compares them with AppUtil's server time. Both
     * bounds are exclusive, so at exactly beginTime or endTime the result is false; a null bean
     * also gives false.
     */
    public static boolean isValidTime(UserGiftBean giftBean) {
        if (giftBean != null) {
            long currServerTime = AppUtil.INSTANCE.getServerTime();
            long startTime = TimeUtil.date2TimeStamp(giftBean.beginTime, "yyyy-MM-dd HH:mm:ss");
            long endTime = TimeUtil.date2TimeStamp(giftBean.endTime, "yyyy-MM-dd HH:mm:ss");
            if (currServerTime > startTime && currServerTime < endTime) {
                return true;
            }
        }
        return false;
    }
}

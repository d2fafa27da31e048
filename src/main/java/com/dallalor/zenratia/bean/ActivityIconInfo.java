/*
 * Holds an activity's cover, icon and time window, and decides from the server clock whether the
 * activity applies right now.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.TimeUtil;
import com.dallalor.zenratia.util.AppUtil;

public class ActivityIconInfo {
    public String activityCover;
    public String activityIcon;
    public String activityBeginTime;
    public String activityEndTime;
    public int position;
    /**
     * Title icon of the activity; with type 1 the list and detail titles draw it before the name.
     */
    public String iconSrc;
    public int type;

    /**
     * Returns true when either bound is blank, or when a date fails to parse, because the catch
     * swallows the exception and falls through. Otherwise it returns true only inside the window.
     */
    public boolean isValid() {
        try {
            if (StringUtil.isEmpty(activityBeginTime) || StringUtil.isEmpty(activityEndTime)) {
                return true;
            }
            long time = AppUtil.INSTANCE.getServerTime();
            long beginTime = TimeUtil.date2TimeStamp(activityBeginTime);
            long endTime = TimeUtil.date2TimeStamp(activityEndTime);
            // Both bounds are inclusive: with begin 1000 and end 2000, a server time of 2000 is
            // valid and 2001 is not.
            if (time < beginTime || endTime < time) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }
}

/*
 * Static helpers around the JPush SDK: initJPush sets up the SDK with the app's channel, and
 * startPush and stopPush resume or stop delivery. startSetAliaAndTag binds the stored user ID as
 * the alias once the user is logged in. stopAliasAndTags clears shown notifications and resets the
 * alias to NULL_USERID. Both alias requests go through TagAliasOperatorHelper with a shared
 * sequence counter.
 */
package com.obsalor;

import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.dallalor.core.util.StringUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.util.SharePreferencesUtil;

public class JPushUtil {

    /**
     * Preference flag checked before binding; when true, no alias request is sent.
     */
    public static String SP_KEY_JPUSH_ALISA = "key_jpush_alisa";

    public static boolean isSettingAlias;

    public static boolean isSetTags;

    /**
     * Pre-incremented on each request, so the first alias request uses 1.
     */
    static int sequence = 0;

    public static final String NULL_USERID = "0";

    public static void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(HlsApp.instance);
        JPushInterface.setChannel(HlsApp.instance, HlsApp.instance.getAppChannel());
    }

    public static void startPush() {
        JPushInterface.resumePush(HlsApp.instance);
    }

    public static void stopPush() {
        JPushInterface.stopPush(HlsApp.instance);
    }

    public static void startSetAliaAndTag() {
        if (isSettingAlias) return;
        // Nothing is sent while logged out or once the preference flag records a set alias.
        if (!AppConfigKt.getLoginState() || SharePreferencesUtil.getBoolean(SP_KEY_JPUSH_ALISA, false)) {//是否已设置过别名
            return;
        }
        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
        bean.alias = SharePreferencesUtil.getString("userID", "");
        // An empty user ID returns before isSettingAlias is set, so a later call can still try.
        if (StringUtil.isEmpty(bean.alias)) return;
        // Set before the request so repeated calls return at the first check.
        isSettingAlias = true;
        bean.isAliasAction = true;
        bean.action = TagAliasOperatorHelper.ACTION_SET;
        TagAliasOperatorHelper.getInstance().handleAction(HlsApp.instance, ++sequence, bean);
    }

    /**
     * 清除别名  和  极光通知栏通知
     */
    public static void stopAliasAndTags() {
        try {
            NotificationManager systemService = (NotificationManager) HlsApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            systemService.cancelAll();
            JPushInterface.clearLocalNotifications(HlsApp.instance);
            TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
            bean.alias = NULL_USERID;
            bean.isAliasAction = true;
            bean.action = TagAliasOperatorHelper.ACTION_SET;
            TagAliasOperatorHelper.getInstance().handleAction(HlsApp.Companion.getInstance(), ++sequence, bean);
        } catch (Exception e) {
        }
    }
}

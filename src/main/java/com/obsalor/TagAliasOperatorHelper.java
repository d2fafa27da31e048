package com.obsalor;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.dallalor.core.util.LogUtil;
import com.dallalor.zenratia.util.SharePreferencesUtil;

/**
 * Sends the alias requests of JPushUtil to the push service and takes their results from
 * AppJpushReceiver: a user's alias that was set is remembered, so it is not sent again.
 */
public class TagAliasOperatorHelper {
    /** Sets the alias (replacing the one before). */
    public static final int ACTION_SET = 2;

    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (context == null || bean == null || !bean.isAliasAction) return;
        if (bean.action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, bean.alias);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        JPushUtil.isSettingAlias = false;
        if (message == null) return;
        LogUtil.writeDebug("JPush alias " + message.getAlias() + " result " + message.getErrorCode());
        // The placeholder alias of a logged-out user doesn't count as set.
        boolean userAlias = message.getAlias() != null && !JPushUtil.NULL_USERID.equals(message.getAlias());
        SharePreferencesUtil.saveBoolean(JPushUtil.SP_KEY_JPUSH_ALISA, message.getErrorCode() == 0 && userAlias);
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        LogUtil.writeDebug("JPush tag result " + (message == null ? null : message.getErrorCode()));
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        LogUtil.writeDebug("JPush check tag result " + (message == null ? null : message.getErrorCode()));
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        LogUtil.writeDebug("JPush mobile number result " + (message == null ? null : message.getErrorCode()));
    }
}

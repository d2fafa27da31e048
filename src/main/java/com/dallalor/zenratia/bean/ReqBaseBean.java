/*
 * Base for request bodies: its constructor copies the stored "userCode" preference into userID
 * only while logged in, otherwise leaving it null.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.util.SharePreferencesUtil;

public class ReqBaseBean {
    public String userID;

    public ReqBaseBean(){
        if (AppConfigKt.getLoginState()) {
            userID = SharePreferencesUtil.getString("userCode", "");
        }
    }
}

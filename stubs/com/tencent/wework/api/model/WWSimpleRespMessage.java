// Stand-in for the WeCom (WeWork) share SDK (com.tencent.wework.api), which no registry serves.
package com.tencent.wework.api.model;

public class WWSimpleRespMessage extends BaseMessage {
    public static final int ERR_FAILED = -1;
    public int errCode;
    public String errMsg;

    public WWSimpleRespMessage(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}

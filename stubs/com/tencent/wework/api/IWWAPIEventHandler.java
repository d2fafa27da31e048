// Stand-in for the WeCom (WeWork) share SDK (com.tencent.wework.api), which no registry serves.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}

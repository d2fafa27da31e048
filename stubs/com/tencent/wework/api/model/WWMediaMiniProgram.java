// Stand-in for the WeCom (WeWork) share SDK (com.tencent.wework.api), which no registry serves.
package com.tencent.wework.api.model;

public class WWMediaMiniProgram extends BaseMessage {
    public String appPkg, appName, appId, agentId, schema, username, description, path, title;
    public byte[] hdImageData;
}

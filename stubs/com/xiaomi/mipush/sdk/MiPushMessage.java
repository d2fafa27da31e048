// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves. The MiPush service is
// missing here, so no message is delivered; the type holds what one would carry.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content, topic, alias, userAccount;

    public String getContent() { return content; }
    public String getTopic() { return topic; }
    public String getAlias() { return alias; }
    public String getUserAccount() { return userAccount; }
}

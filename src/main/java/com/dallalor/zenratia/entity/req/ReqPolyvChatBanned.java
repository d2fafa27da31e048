/*
 * Bans or unbans chat users in one channel by a list of user IDs; banned is an int flag, 0 in the
 * sample.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqPolyvChatBanned {

    /**
     * userId : ["20210720145545inuU6nHGieO","20210720145507Ic7PxpI71EZ"]
     * nickName : 9096
     * banned : 0
     * channelId : 1830249857
     */

    public ArrayList<String> userId;
    public String nickName;
    public String avatar;
    public int banned;
    public String channelId;
}

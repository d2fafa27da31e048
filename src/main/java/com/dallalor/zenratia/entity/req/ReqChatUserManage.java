/*
 * Carries a chat user, an event type such as cancelMuteEvent, and the room ID for one management
 * request.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.bean.ChatUserBean;

public class ReqChatUserManage {

    /**
     * user : {"userId":"vip_1","userType":"student"}
     * type : cancelMuteEvent
     * roomID : 1866837248
     */

    public ChatUserBean user;
    public String type;
    public String roomID;
}

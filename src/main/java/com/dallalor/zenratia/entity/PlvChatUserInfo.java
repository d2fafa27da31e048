/*
 * Identity of a chat-room user: ID, nickname, avatar and mobile number.
 */
package com.dallalor.zenratia.entity;

public class PlvChatUserInfo {
    /**
     * 聊天室用户userId
     */
    public String userId;
    /**
     * 聊天室用户昵称
     */
    public String nickName;
    /**
     * 聊天室用户头像
     */
    public String avatar;
    /**
     * 聊天室用户手机号
     */
    public String mobile;
}

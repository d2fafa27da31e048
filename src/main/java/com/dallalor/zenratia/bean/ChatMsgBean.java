/*
 * One chat message for a multi-type list adapter. getItemType picks the row layout from
 * conversationType, message.type and role, and returns one of the five VIEW_TYPE constants. The
 * sender, target, blocked user and blacklisted user all share the TargetBean shape.
 */
package com.dallalor.zenratia.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChatMsgBean implements MultiItemEntity {

    public static final String TYPE_CHATROOM = "CHATROOM";//普通聊天室
    public static final String TYPE_SYSTEM = "SYSTEM";
    public static final String TYPE_COMMAND = "COMMAND";//管理规则

    public String  conversationType;
    public String  sendTime;
    public String   messageId;
    public int  role;
    public TargetBean  sender;
    public TargetBean   target;

    public TargetBean  blockUser;
    public TargetBean   blackUser;
    public MessageBean  message;

    public static class MessageBean{
        public static final String TYPE_TXT = "IM:TxtMsg";
        public static final String TYPE_IMG = "IM:ImgMsg";

        public static final String TYPE_BLACK = "black";//拉黑
        public static final String TYPE_BLOCK = "block";//禁言
        public String type;
        public String  content;
        public Object  extra;
    }

    public static class TargetBean{
        public String  id;
        public String  name;
        public String  portrait;
    }

    @Override
    public int getItemType() {
        if (TYPE_COMMAND.equalsIgnoreCase(conversationType)){
            return VIEW_TYPE_TIPS;
        }else {
            if (MessageBean.TYPE_TXT.equalsIgnoreCase(message.type)){
                if (role == 1){
                    return VIEW_TYPE_RIGHT_TEXT;
                }else {
                    return VIEW_TYPE_LEFT_TEXT;
                }
            }
            if (MessageBean.TYPE_IMG.equalsIgnoreCase(message.type)){
                if (role == 1){
                    return VIEW_TYPE_RIGHT_IMG;
                }else {
                    return VIEW_TYPE_LEFT_IMG;
                }
            }
        }

        return VIEW_TYPE_TIPS;
    }

    public static final int VIEW_TYPE_TIPS = 0;
    public static final int VIEW_TYPE_LEFT_TEXT = 1;
    public static final int VIEW_TYPE_RIGHT_TEXT = 2;
    public static final int VIEW_TYPE_LEFT_IMG = 3;
    public static final int VIEW_TYPE_RIGHT_IMG = 4;

}

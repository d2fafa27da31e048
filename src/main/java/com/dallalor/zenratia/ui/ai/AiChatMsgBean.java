package com.dallalor.zenratia.ui.ai;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * getItemType maps each message to exactly one adapter view type.
 */
public class AiChatMsgBean implements MultiItemEntity {
    public static final String TYPE_COMMAND = "COMMAND";
    public static final String TYPE_CHATROOM = "CHATROOM";
    public static final String TYPE_SYSTEM = "SYSTEM";
    public static final int VIEW_TYPE_TIPS = 0;
    public static final int VIEW_TYPE_LEFT_TEXT = 1;
    /**
     * The adapter uses these ids as view types, so they must stay distinct; their numeric order
     * does not follow declaration order.
     */
    public static final int VIEW_TYPE_LEFT_TEXT_LaTex = 6;
    public static final int VIEW_TYPE_RIGHT_TEXT = 2;
    public static final int VIEW_TYPE_RIGHT_IMG = 4;
    public static final int VIEW_TYPE_LEFT_IMG = 3;
    public static final int VIEW_TYPE_WAITING = 5;
    /**
     * 0：正常发 1：会话已过期发
     */
    public Integer directMsg = null;
    /**
     * <p>type	string	消息分组（枚举字符串 COMMAND(系统窗口消息,弹窗) CHATROOM(会话消息) SYSTEM(消息栏的系统消息)）
     * sender	object 消息发送者信息
     * messageId	string	消息ID
     * displayName	string	客户端展示的名字
     * message	object 文本消息体
     * sendTime	string	消息发送时间，unix时间戳
     * conversationType	string	会话类型
     * target	object 消息接受者信息
     * </p>
     */
    public String conversationType;
    public String messageId;
    public String displayName;//模糊显示的名字
    public String sendTime;

    public SenderBean sender;
    public MessageBean message;
    public TargetBean target;
    //<editor-fold desc="adapter的显示类型接口">
    @Override
    public int getItemType() {
        // COMMAND messages always show as tips, whatever their message type. This check comes
        // first, so message is never read for them.
        if (TYPE_COMMAND.equalsIgnoreCase(conversationType)) {
            return VIEW_TYPE_TIPS;
        } else if (MessageBean.TYPE_TXT.equalsIgnoreCase(message.type)) {
            //0：正常发 1：会话已过期发
            if (directMsg != null && directMsg == 1) {
                return VIEW_TYPE_RIGHT_TEXT;
            } else {
                // textType 1 picks the LaTeX layout. Only left-side text checks it; right-side
                // text ignores it.
                if(message.textType == 1){
                    return VIEW_TYPE_LEFT_TEXT_LaTex;
                }else {
                    return VIEW_TYPE_LEFT_TEXT;
                }
            }
        } else if (MessageBean.TYPE_IMG.equalsIgnoreCase(message.type)) {
            if (directMsg != null && directMsg == 1) {
                return VIEW_TYPE_RIGHT_IMG;
            } else {
                return VIEW_TYPE_LEFT_IMG;
            }
        } else if (MessageBean.TYPE_WAITING.equalsIgnoreCase(message.type)) {
            return VIEW_TYPE_WAITING;
        }
        // Unknown message types fall back to the tips view.
        return VIEW_TYPE_TIPS;
    }
    //</editor-fold>

    //<editor-fold desc="内部类">
    public static class TargetBean {
        public String id;
        public String name;
        public String portrait;
    }

    public static class SenderBean {
        /*
        id	string	用户ID
        name	string	用户名字
        portrait	object	用户头像
        role	number	（枚举数字 DEFAULT(未知) RESOURCE_MANAGER(资源管理员)
        USER_MANAGER(销售客服) MEMBER(用户/家长/老师) SYSTEM(系统自动化提醒)）
         */
        public String id;
        public String name;
        public String portrait;
        public int role;
    }

    public static class MessageBean {
        /**
         * <p>
         * type 消息类型 （IM:TxtMsg 文本消息 IM:ImgMsg 图片消息 IM:WAITING(老师正在输入) ）
         * source	消息来源
         * content	消息文本内容
         * laTex	消息文本Latex内容
         * <p>
         * textType 消息内容的类型 1 latex文本
         */
        public static final String TYPE_TXT = "IM:TxtMsg";
        /**
         * Type strings are compared case-insensitively in getItemType.
         */
        public static final String TYPE_IMG = "IM:ImgMsg";
        public static final String TYPE_WAITING = "IM:WAITING";
        public int textType;
        public String type;
        public String source;
        public String content;
        public String laTex;
    }
    //</editor-fold>
}

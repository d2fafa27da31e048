/*
 * One message in a list: type, title, summary, body and time, plus a logo and type text, an
 * optional button with its intent address, and card data made of MsgExtraContent items.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class MessageEntity {
    /**
     * 消息类型
     */
    public int msgType;
    /**
     * 消息标题
     */
    public String msgTitle;
    /**
     * 消息摘要
     */
    public String msgIntro;
    /**
     * 消息内容
     */
    public String msgContent;
    /**
     * 消息ID
     */
    public String msgID;
    /**
     * 消息时间
     */
    public String msgTime;

    /**
     * Read state as an integer code; this class defines no values for it.
     */
    public int readStatus;

    /**
     * 消息logo
     */
    public String msgTypeLogo;
    /**
     * 消息类型文字
     */
    public String msgTypeText;
    /**
     * 按钮文字
     */
    public String btnText;
    /**
     * 意图地址
     */
    public String intent;

    /**
     * 卡片数据
     */
    public ArrayList<MsgExtraContent> extraContent;

}

/*
 * Holds one chat history message: send time, content and message type.
 */
package com.dallalor.zenratia.bean;

public class ChatMsgHistoryBean {

    public String sendTime;
    public String msgContent;
    public String msgType;
}

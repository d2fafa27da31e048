/*
 * Holds one chat user's ID, portrait, name and room ID.
 */
package com.dallalor.zenratia.bean;

public class ChatUserBean {

    public String userID;
    public String portrait;
    public String userName;
    public String roomID;
}

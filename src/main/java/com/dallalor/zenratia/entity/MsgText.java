/*
 * One colored text run; a card's text is a list of these.
 */
package com.dallalor.zenratia.entity;

public class MsgText {
    public String color;

    public String value;
}

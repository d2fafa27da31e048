/*
 * A value and label pair, such as one option in a status list.
 */
package com.dallalor.zenratia.bean;

public class StatusBean {
    public String value;
    public String label;
}

/*
 * Wraps a postage amount as a String.
 */
package com.dallalor.zenratia.bean;

public class PostageBean {

    public String postage;
}

/*
 * Wraps one attachment string.
 */
package com.dallalor.zenratia.bean;

public class DocAttachBean {

    public String attach;
}

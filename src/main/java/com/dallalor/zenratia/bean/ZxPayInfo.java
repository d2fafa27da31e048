/*
 * Wraps a single code_url string field.
 */
package com.dallalor.zenratia.bean;

public class ZxPayInfo {

    public String code_url;
}

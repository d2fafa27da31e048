/*
 * Holds a paper's new URL.
 */
package com.dallalor.zenratia.bean;

public class PaperParamInfo {



    public String newUrl;
}

/*
 * Pairs a model string with a picture path; ThemeInfoBean keeps a list of these.
 */
package com.dallalor.zenratia.bean;

public class ThemePicBean {

    public String model;
    public String path;
}

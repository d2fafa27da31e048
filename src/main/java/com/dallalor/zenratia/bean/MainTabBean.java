/*
 * Holds a tab's normal and selected icon URLs, its name and its text colors.
 */
package com.dallalor.zenratia.bean;

public class MainTabBean {
    public String iconNorUrl;
    public String iconSelectedUrl;
    public String name;
    /**
     * Both colors start at the same 0x333333, so selected and normal text look alike until one is
     * set.
     */
    public int textSelectColor = 0x333333;
    public int textNorColor = 0x333333;
}

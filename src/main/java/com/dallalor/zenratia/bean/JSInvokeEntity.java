/*
 * Holds one call made from JavaScript: type, code, description, title, a String login need, path
 * and icon.
 */
package com.dallalor.zenratia.bean;

public class JSInvokeEntity {
    public String type;
    public String code;
    public String desc;
    public String title;

    public String needLogin;
    public String path;
    public String icon;

}

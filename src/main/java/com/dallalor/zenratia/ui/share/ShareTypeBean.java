/*
 * Describes one share option: a type matching one of the static codes, a text label and an image
 * resource id.
 */
package com.dallalor.zenratia.ui.share;

public class ShareTypeBean {
    public static int TYPE_WEIXIN = 1;
    public static int TYPE_WX_CIRCLE = 2;
    public static int TYPE_QQ = 3;
    public static int TYPE_QQ_ZONE = 4;
    public static int TYPE_CROP_WX = 5;
    public static int TYPE_IMG = 10;
    public static int TYPE_COPY = 11;
    public static int TYPE_SAVE_PIC = 12;

    public int type;
    public String text;
    public int imgRes;
}

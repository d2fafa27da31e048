/*
 * Holds the values for one share request: type holds one of the four content-type constants, and
 * the other fields carry what that content needs.
 */
package com.dallalor.zenratia.ui.share;

import android.graphics.Bitmap;

/**
 * 分享参数
 */
public class ShareParams {

    //网页类型
    public static final int TYPE_WEB_PAGE = 0;
    //文本类型
    public static final int TYPE_TEXT = 1;
    //图片类型
    public static final int TYPE_IMAGE = 2;
    //小程序类型
    public static final int TYPE_MINI_PROGRAM = 3;

    /** 分享接收位置 */
    public int qqScene;
    public int wxScene;
    /** 分享的类型 */
    public int type;
    /** 标题 */
    public String title;
    /** 网页链接 */
    public String siteUrl;
    /** 图片路径 */
    public String imagePath;
    /** 图片链接 */
    public String imageUrl;
    public String text;
    /** 小程序ID */
    public String miniProgramId;
    /** 小程序路径 */
    public String path;
    public Bitmap srcBitmap;
    public Bitmap bitmap;
}

/*
 * One card block of a message: a text-run list or an image, chosen by type, with optional button,
 * intent and attachments.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class MsgExtraContent {
    /**
     * ０文本　１图片
     */
    public int type;

    public String image;

    public String intent;

    public String btnText;

    public ArrayList<MsgText> text;

    public ArrayList<FileAttach> attachs;
}

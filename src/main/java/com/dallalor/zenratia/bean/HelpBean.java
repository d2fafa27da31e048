/*
 * Serializable holder for a help entry's ID, title and content.
 */
package com.dallalor.zenratia.bean;

import java.io.Serializable;

/**
 * 帮助条目：标题与 HTML 内容
 */
public class HelpBean implements Serializable {
    public String ID;
    public String title;
    public String content;
}

/*
 * Plain holder of one comment's role, content and user name.
 */
package com.dallalor.zenratia.bean;

public class DailyCommentItemBean {

    public String   role;
    public String   content;
    public String   userName;

}

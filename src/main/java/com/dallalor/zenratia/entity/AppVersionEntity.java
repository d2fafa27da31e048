/*
 * Version check result with force-update and remind flags, plus a nested bean holding the download
 * URL, the version code as a string and the update notes.
 */
package com.dallalor.zenratia.entity;

public class AppVersionEntity {
    /**
     *  是否需要强制更新 1:是
     */
    public int update;
    /**
     *  是否提醒 （1-是 为null或0时可以跳过）
     */
    public int isRemind=0;

    public AppVersionBean version;

    public static class AppVersionBean{
        public String url;
        public String versionCode;
        public String updateContent;
    }
}

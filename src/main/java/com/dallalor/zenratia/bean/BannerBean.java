/*
 * Holds one banner's ID, picture URL, picture name and link.
 */
package com.dallalor.zenratia.bean;

public class BannerBean {

    public String ID;
    public String adPicUrl;
    public String adPicName;
    public String adLink;
    /**
     * Prints all four fields after a fixed label.
     */
    @Override
    public String toString() {
        return "广告BannerBean{" +
                "ID=" + ID +
                ", adPicUrl='" + adPicUrl + '\'' +
                ", adPicName='" + adPicName + '\'' +
                ", adLink='" + adLink + '\'' +
                '}';
    }
}

/*
 * Holds profile fields from a response next to errmsg: nickname, sex as an int, province, city,
 * headimgurl and unionid.
 */
package com.dallalor.zenratia.bean;

public class WxUserInfo {

    public String errmsg;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String headimgurl;
    public String unionid;

    @Override
    public String toString() {
        // Each string field is wrapped in quotes, so a null one prints as nickname='null'.
        return "WxUserInfo{" +
                "errmsg='" + errmsg + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}

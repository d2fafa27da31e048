/*
 * Holds a token response: an error message, access token, open ID and union ID.
 */
package com.dallalor.zenratia.bean;

public class GetWxTokenBean {


    public String errmsg;
    public String access_token;
    public String openid;
    public String unionid;

    /**
     * Prints all four fields.
     */
    @Override
    public String toString() {
        return "GetWxTokenBean{" +
                "errmsg='" + errmsg + '\'' +
                ", access_token='" + access_token + '\'' +
                ", openid='" + openid + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}

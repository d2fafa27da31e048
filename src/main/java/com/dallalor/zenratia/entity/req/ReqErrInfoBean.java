/*
 * Error report holding the request URL, error type, content, and HTTP and JSON codes.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.util.SharePreferencesUtil;

public class ReqErrInfoBean {
    public String platform = "安卓-易学仕";
    /**
     * Read from stored preferences when the bean is built, with an empty string when nothing is
     * stored.
     */
    public String customerID = SharePreferencesUtil.getString("customerID","");
    public String url;
    public String type;
    public String content;
    public String httpCode;
    public String jsonCode;
}

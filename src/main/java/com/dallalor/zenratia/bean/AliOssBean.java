/*
 * Seven public string fields with no logic beyond a toString that prints all of them.
 */
package com.dallalor.zenratia.bean;

public class AliOssBean {
    public String accessid;
    public String host;
    public String policy;
    public String signature;
    public String expire;
    public String dir;
    public String callback;

    @Override
    public String toString() {
        // Each field is printed inside quotes, so a null shows as accessid='null' and is not
        // skipped; policy and signature are printed in full.
        return "AliOssBean{" +
                               "accessid='" + accessid + '\'' +
                               ", host='" + host + '\'' +
                               ", policy='" + policy + '\'' +
                               ", signature='" + signature + '\'' +
                               ", expire='" + expire + '\'' +
                               ", dir='" + dir + '\'' +
                               ", callback='" + callback + '\'' +
                               '}';
    }
}

/*
 * Bundles a request's URL, JSON parameters and headers.
 */
package com.dallalor.zenratia.entity;

import java.util.HashMap;

import org.json.JSONObject;

public class NetCallbackEntity {
    public String url;
    public JSONObject paramsJsonObj;
    public HashMap<String, String> header;

    /**
     * Leaves out paramsJsonObj, so the text shows URL and headers but not parameters.
     */
    @Override
    public String toString() {
        return "NetCallbackEntity{" +
                ", url='" + url + '\'' +
                ", header=" + header +
                '}';
    }
}

/*
 * Wraps the raw Alipay result map and copies its resultStatus, result and memo entries into fields
 * that only the getters expose.
 */
package com.dallalor.zenratia.bean;

import java.util.Map;

/**
 * 支付宝支付结果，由 PayTask.payV2 返回的 map 读出
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so each getter returns null instead of failing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}

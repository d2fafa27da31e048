// Stand-in for Huawei HMS Push (com.huawei.hms / com.huawei.hmf), served only by Huawei's repository. HMS Core
// is missing here: the error HMS calls report.
package com.huawei.hms.common;

public class ApiException extends Exception {
    /** HMS Core is not installed. */
    public static final int SERVICE_MISSING = 1;
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

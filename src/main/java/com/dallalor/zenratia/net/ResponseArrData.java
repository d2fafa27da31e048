package com.dallalor.zenratia.net;

import java.util.ArrayList;

/**
 * A response whose data is a list; code 200 is success.
 */
public class ResponseArrData<T> {
    public int code;
    public String msg;
    public String message;
    public ArrayList<T> data;

    public boolean isSuccess() {
        return code == 200;
    }
}

/*
 * Response wrapper whose payload is a list, with a code and two message fields.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class RespArrDataEntity<T> {
    public String code;

    public String msg;

    public String message;

    public ArrayList<T> data;

    /**
     * Success only when code equals "200"; a null code yields false. On failure it empties data,
     * so calling it changes the object: with code "500" and three items it returns false and
     * leaves data empty.
     */
    public boolean isSuccess() {
        boolean success = ("200").equals(code);
        if (!success && data != null && data.size() > 0) {
            data.clear();
        }
        return success;
    }
}

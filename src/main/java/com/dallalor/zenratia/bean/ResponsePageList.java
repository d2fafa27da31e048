/*
 * Paged list response that extends ResponseArrData with paging totals, a coupon count and a search
 * ID.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.net.ResponseArrData;

import java.util.ArrayList;

public class ResponsePageList<T> extends ResponseArrData<T> {

    public PagingData paging;
    public int couponCount;//  优惠券数量
    public String searchID;

    // 200 与 201 视为成功，并把空的 data、paging 补成空对象
    public boolean isPagingSuccess() {
        // The null fills run whatever the code is, so even a failed response leaves non-null data
        // and paging for callers to read.
        boolean isSuccess = code == 200 || code == 201;
        if (data == null) {
            data = new ArrayList<>();
        }
        if (paging == null) {
            paging = new PagingData();
        }

        return isSuccess;
    }

    public static class PagingData {
        public int total;
    }
}

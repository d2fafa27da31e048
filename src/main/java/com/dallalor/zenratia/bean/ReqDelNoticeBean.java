/*
 * Request to delete notices, each given as a type and notice-ID pair.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqDelNoticeBean extends ReqBaseBean {

    public ArrayList<DelItem> notices;

    public static class DelItem {
        public String type;
        public String noticeID;

        /**
         * The no-argument constructor leaves both fields null.
         */
        public DelItem() {
        }

        public DelItem(String type, String noticeID) {
            this.type = type;
            this.noticeID = noticeID;
        }
    }
}

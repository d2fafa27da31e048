// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push), which no registry serves. The HeyTap push
// service is missing here, so no data message is delivered.
package com.heytap.msp.push.mode;

public class DataMessage {
    private String content;

    public String getContent() {
        return content;
    }
}

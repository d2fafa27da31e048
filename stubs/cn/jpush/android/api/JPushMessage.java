// Stand-in for the JPush SDK (cn.jpush.android), not served by any Maven registry here. The push service
// delivers no messages here; a result carries the request's sequence, its alias and an error code (0 = done).
package cn.jpush.android.api;

public class JPushMessage {
    private final int sequence;
    private final String alias;
    private final int errorCode;

    public JPushMessage() {
        this(0, null, 0);
    }

    public JPushMessage(int sequence, String alias, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

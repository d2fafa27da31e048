// Stand-in for the JPush SDK (cn.jpush.android), not served by any Maven registry here. The push service
// delivers no messages here.
package cn.jpush.android.api;

public class JPushMessage {
}

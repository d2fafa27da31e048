// Stand-in for the vivo push SDK (com.vivo.push), which no registry serves. The vivo push service is missing
// here; see PushClient.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(int code);
}

// Stand-in for the vivo push SDK (com.vivo.push), which no registry serves. The vivo push service is missing
// here; see PushClient.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}

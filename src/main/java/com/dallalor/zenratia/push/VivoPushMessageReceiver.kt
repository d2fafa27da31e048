/*
 * Registers the vivo push message receiver; onReceiveRegId just defers to the base class.
 */
package com.dallalor.zenratia.push

import android.content.Context

import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VivoPushMessageReceiver : OpenClientPushMessageReceiver() {
    override fun onReceiveRegId(context: Context?, regId: String?) {
        super.onReceiveRegId(context, regId)
    }
}

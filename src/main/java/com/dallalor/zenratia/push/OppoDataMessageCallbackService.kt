/*
 * Registers an OPPO data-message service whose processMessage just passes each message to the base
 * class.
 */
package com.dallalor.zenratia.push

import android.content.Context

import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

class OppoDataMessageCallbackService:DataMessageCallbackService() {
    override fun processMessage(context: Context?, message: DataMessage?) {
        super.processMessage(context, message)
    }
}

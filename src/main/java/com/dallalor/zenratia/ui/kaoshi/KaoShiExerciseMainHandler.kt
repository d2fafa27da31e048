/*
 * Handler whose message switch has no branches, so every message it receives has no effect.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.os.Handler
import android.os.Message

class KaoShiExerciseMainHandler  : Handler() {
    override fun handleMessage(msg: Message) {
        when(msg.what){

        }
    }
}

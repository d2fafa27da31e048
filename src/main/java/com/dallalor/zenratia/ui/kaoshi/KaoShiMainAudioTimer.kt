/*
 * Reads the activity's media player position once a second and hands it to handleAudioTime when
 * the player exists and the position is above zero; the end of the countdown does nothing.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.os.CountDownTimer

class KaoShiMainAudioTimer(time: Long,
                           private val activity: KaoShiMainActivity
) : CountDownTimer(time, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        if (activity.mediaPlayer != null) {
            val time = activity.mediaPlayer!!.currentPosition
            if (time > 0) {
                activity.handleAudioTime(time)
            }
        }
    }

    override fun onFinish() {
    }

}

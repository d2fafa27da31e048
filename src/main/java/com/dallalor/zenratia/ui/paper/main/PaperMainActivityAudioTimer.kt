/*
 * Counts down in one-second ticks and, while the activity's media player exists and reports a
 * position above zero, passes that position to handleAudioTime; finishing does nothing.
 */
package com.dallalor.zenratia.ui.paper.main

import android.os.CountDownTimer

class PaperMainActivityAudioTimer(millisInFuture: Long, private val activity: PaperMainActivity) : CountDownTimer(millisInFuture, 1000) {

    override fun onFinish() {

    }

    override fun onTick(millisUntilFinished: Long) {
        if (activity.mediaPlayer != null) {
            val duration = activity.mediaPlayer!!.currentPosition
            if (duration > 0) {
                activity.handleAudioTime(duration)
            }
        }
    }
}

/*
 * Once a second, reads the activity's media player position and passes it to the activity;
 * finishing does nothing.
 */
package com.dallalor.zenratia.ui.exercise.main

import android.os.CountDownTimer

private class AudioTimer(
        millisInFuture: Long,
        private val activity: ExerciseMainActivity
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // A missing player counts as 0, which is then skipped.
        val time = activity.mediaPlayer?.currentPosition?:0
        if (time > 0){
            activity.handleAudioTime(time)
        }
    }

    override fun onFinish() {

    }
}

/*
 * Polls the server for the study status and broadcasts a non-empty result over EventBus with the
 * tag "study_heart_beat_status", unless the given activity is finishing.
 */
package com.dallalor.zenratia.data

import android.app.Activity

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.net.repository.UserRepository

import org.greenrobot.eventbus.EventBus

/**
 * 学习状态
 */
suspend fun studyHeartBeat(activity: Activity, eventStatusEntity: StudyStatusEntity) {
    try {
        if (activity.isFinishing) return
        val respMap = UserRepository.instance.studyHeartBeat()
        // The activity is checked again because it may have started finishing while the request
        // was suspended.
        if (!activity.isFinishing && respMap.isSuccess()) {
            val result = respMap.data["result"]
            if (result != null && result.isNotEmpty()) {
                eventStatusEntity.status = result
                EventBus.getDefault().post(
                    EventEntity(
                        "study_heart_beat_status",
                        eventStatusEntity
                    )
                )
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

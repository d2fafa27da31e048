/*
 * Reports video playback status parameters to the server, ignoring the response and any thrown
 * error.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.StudyRepository

import java.util.HashMap

/**
 * 提交视频播放状态
 */
suspend fun submitVideoStatus(params: HashMap<String, String>) {
    try {
        StudyRepository.instance.submitVideoStatus(params)
    } catch (e: Throwable) {
    }
}

/*
 * Triggers a server-side update of collection statistics, silently ignoring any failure.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.UserRepository

/**
 * 更新收藏统计
 */
suspend fun updateCollectStatistic() {
    try {
        UserRepository.instance.updateCollectStatistic()
    } catch (e: Throwable) {
    }
}

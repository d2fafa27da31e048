/*
 * Fetches the user's data counts into NetDataManager and posts "user_data_count" on success;
 * failures are ignored.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.entity.UserDataCountBean
import com.dallalor.zenratia.net.repository.StudyRepository
import org.greenrobot.eventbus.EventBus

/**
 * 用户数据数量
 */
internal suspend fun getUserDataCountTask() {
    try {
        val entity = StudyRepository.instance.getUserDataCount()
        if (entity.isSuccess) {
            // A null payload is replaced by an empty bean.
            NetDataManager.userDataCountBean = entity.data ?: UserDataCountBean()
            EventBus.getDefault().post(EventEntity("user_data_count", null))
        }
    } catch (e: Exception) {
    }
    // Cleared on both success and failure.
    NetDataManager.reqUserDataCount = false
}

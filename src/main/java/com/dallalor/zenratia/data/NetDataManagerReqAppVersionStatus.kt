/*
 * Checks the app's version status and recomputes the chat AI switch. It then marks the check done,
 * posts "system_config_loaded" and clears the in-progress flag.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.net.repository.PublicRepository
import org.greenrobot.eventbus.EventBus

suspend fun NetDataManager.reqAppVersionStatus() {
    try {
        val entity = PublicRepository.getInstance().checkVersionStatus()
        try {
            // Only the status "3" marks the version as not released; any other value, or missing
            // data, counts as released.
            appVersionRelease = entity.data?.get("status") != "3"
            setChatAI(intelligentAI && appVersionRelease)

            hasReqVersionStatus = true
            EventBus.getDefault().post(EventEntity("system_config_loaded"))
        } catch (e: Exception) {
        }
    } catch (e: Exception) {
    }

    reqAppVersionStatusIng = false
}

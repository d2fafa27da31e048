/*
 * Asks whether a target is collected and posts the result on the event bus as "collect_status".
 * Nothing is posted on failure or null data, and thrown errors show the network-error toast.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

suspend fun getCollectStatus(
    targetID: String,
    type: String
) {
    try {
        val params = NetPkgUtil.generateMap()
        params["targetID"] = targetID
        params["type"] = type
        val entity = UserRepository.instance.getCollectStatus(params)
        entity.apply {
            if (isSuccess() && data != null) {
                // The result is stamped with the requested targetID so subscribers can match it to
                // their item.
                data.id = targetID
                EventBus.getDefault().post(EventEntity("collect_status", data))
            }
        }
    } catch (e: Throwable) {
        AppUtil.showNetReqErrorUIToast(e)
    }
}

/*
 * Asks the server to cancel a pending user deletion. A request failure shows the generic
 * server-error toast; success posts a "cancel_deluser" EventBus event; any other reply shows the
 * server's message.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import org.greenrobot.eventbus.EventBus

/**
 * 取消
 */
internal suspend fun cancelDelUserTask() {
    val entity: BaseEntity<*>
    try {
        val params = NetPkgUtil.generateMap()
        params["action"] = "2"
        entity = LoginRepository.instance.cancelDelUser(params)
    } catch (e: Exception) {
        ToastUtil.showServerErrorToast()
        return
    }

    try {
        if (entity.isSuccess) {
            EventBus.getDefault().post(EventEntity("cancel_deluser", null))
            return
        }
        ToastUtil.showToastShort(entity.message)
    } catch (e: Exception) {
        ToastUtil.showServerErrorToast()
    }
}

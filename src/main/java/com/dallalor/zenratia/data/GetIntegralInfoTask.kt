/*
 * Fetches the credit balance into NetDataManager and posts "user_integral_info" on success;
 * failures are dropped silently.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.entity.IntegralBalanceEntity
import com.dallalor.zenratia.net.repository.UserRepository
import org.greenrobot.eventbus.EventBus

/**
 * 学分余额
 */
internal suspend fun getIntegralInfoTask() {
    try {
        val entity = UserRepository.instance.getIntegralBalance()
        if (entity.isSuccess) {
            // The cast throws if data is null; the catch then keeps the previous balance and posts
            // no event.
            NetDataManager.integralBalanceEntity = entity.data as IntegralBalanceEntity
            EventBus.getDefault().post(EventEntity("user_integral_info", null))
        }
    } catch (e: Exception) {
    }
    // Reset on every path, whatever the outcome.
    NetDataManager.reqIntegral = false
}

/*
 * Fetches the user's coupon counts into NetDataManager and posts "user_coupon_count" on success;
 * every failure is swallowed silently.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.entity.UserCouponCountBean
import com.dallalor.zenratia.net.repository.OrderRepository
import org.greenrobot.eventbus.EventBus

/**
 * 优惠券数量
 */
internal suspend fun getCouponNumbersTask() {
    try {
        val entity = OrderRepository.instance.getCouponNumbers()
        if (entity.isSuccess) {
            // A null data field falls back to an empty bean, so readers never see null.
            NetDataManager.userCouponCountBean = entity.data ?: UserCouponCountBean()
            EventBus.getDefault().post(EventEntity("user_coupon_count", null))
        }
    } catch (e: Exception) {
    }
    // Reset after success and failure alike, because the catch above absorbs every exception.
    NetDataManager.reqUserCouponCount = false
}

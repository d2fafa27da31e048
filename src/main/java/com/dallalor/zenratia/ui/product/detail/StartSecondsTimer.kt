/*
 * Counts down in one-second ticks. On each tick it refreshes the activity's countdown and then
 * updates group-buy data or flash-sale data, whichever the current activity info names.
 */
package com.dallalor.zenratia.ui.product.detail

import android.os.CountDownTimer

/**
 * 每秒刷新活动倒计时及拼团/秒杀数据
 */
class StartSecondsTimer(millisInFuture: Long, private val activity: ProductDetailActivity) :
    CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.updateActivityTimer()
        // Group-buy takes precedence when both IDs are present, and a null curActivityInfo skips
        // both branches.
        if(activity.curActivityInfo?.groupBuyID?.isNotEmpty() == true) {
            activity.updateGroupData()
            activity.mGroupSaleAdapter?.notifyDataSetChanged()
        }else if(activity.curActivityInfo?.flashSaleID?.isNotEmpty() == true) {
            activity.updateFlashSaleData()
        }
    }

    override fun onFinish() {
    }
}

/*
 * Fetches the exam countdown for HlsApp.areaID into examCountDownMap and posts "exam_count_down"
 * after each request. The request is skipped when that area is already cached. Exceptions are
 * swallowed.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ExamCountDownEntity
import org.greenrobot.eventbus.EventBus

/**
 * 考试倒计时
 */
internal suspend fun NetDataManager.reqExamCountdown() {
    try {
        if (examCountDownMap.containsKey(HlsApp.areaID)) {
            return
        }
        // A non-empty districtID in the response replaces this key, for example area "A" stored
        // under "B", so the check above misses and the next call requests again.
        var districtID: String = HlsApp.areaID
        val response: BaseEntity<ExamCountDownEntity> = productsRepository.getExamCountDown(districtID)
        if (response.isSuccess() && response.data != null) {
            response.data?.run {
                if (!this.districtID.isNullOrEmpty()) {
                    districtID = this.districtID!!
                }
            }
            examCountDownMap.put(districtID, response.data)
        } else {
            examCountDownMap.remove(districtID)
        }
        EventBus.getDefault().post(EventEntity("exam_count_down", null))
    } catch (e: Exception) {
    }
}

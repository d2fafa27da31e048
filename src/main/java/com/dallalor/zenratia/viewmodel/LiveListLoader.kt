/*
 * Fetches the live list and sets each entry's liveStatus by comparing server time with that
 * entry's begin and end times. It then publishes the whole response data, or on a failed response
 * shows the message and posts a getLiveList error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.util.AppUtil

// 获取直播列表
internal suspend fun StudyViewModel.loadLiveList(params: RequestClassLiveBean) {
    val resp = studyRepository.getLiveList(params)
    if (resp.isSuccess()) {
        try {
            val time = AppUtil.getServerTime()//时间戳

            // A null inner list skips the labelling, but the data is still published.
            resp.data.data?.forEach {
                val beginTimeStamp = TimeUtil.date2TimeStamp(it.beginTime)//开始时间戳
                val endTimeStamp = TimeUtil.date2TimeStamp(it.endTime)//结束时间戳

                // Status 2 means before the start, 1 while running, and 3 at or after the end. For
                // example, with begin 100 and end 200, time 150 gives 1 and time 200 gives 3.
                if (time < beginTimeStamp) {
                    it.liveStatus = 2
                } else if (time < endTimeStamp) {
                    it.liveStatus = 1
                } else {
                    it.liveStatus = 3
                }
            }
            livesLiveData.value = resp.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(resp)
        errorLiveData.value = LiveDataErrorBean("getLiveList",resp)
    }
}

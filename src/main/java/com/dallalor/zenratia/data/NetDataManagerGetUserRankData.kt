/*
 * Requests the user's study rank for the day before the current server time. On success it stores
 * the result in studyRankData and posts "user_data_study_rank"; in every case it clears
 * reqUserRankData.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

suspend fun NetDataManager.getUserRankData() {
    try {
        // One day's worth of milliseconds is subtracted from server time, and dashes are then
        // stripped from the formatted date.
        val date = TimeUtil.getyMdForamtStr(AppUtil.getServerTime() - 24 * 60 * 60 * 1000)
            .replace("-", "")

        val map = NetPkgUtil.generateMap()
        map["date"] = date
        val entity = StudyRepository.getInstance().getMyStudyRank(map)
        try {
            if (entity.isSuccess) {
                studyRankData = entity.data
                EventBus.getDefault().post(EventEntity("user_data_study_rank", null))
            }
        } catch (e: Exception) {
        }
    } catch (e: Exception) {
    }

    // The flag is cleared even after a failure, so a later call can retry.
    reqUserRankData = false
}

/*
 * Fetches the mistakes-set record, saves its status and correct count to SharedPreferences and
 * broadcasts an update event; a refused response reports a tagged error instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

import org.greenrobot.eventbus.EventBus

/**
 * 保存错题集信息
 */
suspend fun ExerciseViewModel.saveMistakesSet() {
    val entity = exerciseRepository.getMistakesSet()
    if (entity.isSuccess) {
        // Success with no data does nothing: nothing is saved, posted or reported.
        if (entity.data != null) {
            //保存对应模块数据到SharePreference
            SharePreferencesUtil.saveInteger("mistake_status", entity.data.status)
            SharePreferencesUtil.saveInteger(
                "mistake_correctNumber", entity.data.correctNumber
            )
            // Posted only after both saves, with a null payload, so the event itself carries no
            // data.
            EventBus.getDefault().post(EventEntity("mistake_set_update", null))
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getMistakesList", entity)
    }
}

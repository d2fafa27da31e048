/*
 * Saves an exercise note through paperRepository. Success is announced app-wide as an
 * "add_exercise_note" EventBus event with a null payload, so listeners must fetch any data they
 * need themselves. Failure shows the response message and code and posts a "submitExerciseNote"
 * error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqPaperNoteBean
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

suspend fun PaperViewModel.submitExerciseNoteRequest(bean: ReqPaperNoteBean) {
    val result = paperRepository.submitExerciseNote(bean)
    if (result.isSuccess()) {
        EventBus.getDefault().post(EventEntity("add_exercise_note", null))
    } else {
        AppUtil.showRespMsgAndCode(result)
        errorLiveData.value = LiveDataErrorBean("submitExerciseNote", result)
    }
}

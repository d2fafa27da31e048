/*
 * Deletes one exercise note by ID and reports the result: on success a toast and an EventBus event
 * carrying the note for other screens, otherwise the server message and an errorLiveData entry.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import org.greenrobot.eventbus.EventBus

@Suppress("FunctionName")
/**
 * 删除习题笔记
 */
internal suspend fun PaperViewModel.deleteExerciseNotesRequest(bean: ExerciseNoteBean) {
    val entity = paperRepository.deleteExerciseNotes(bean.ID)
    if (entity.isSuccess) {
        ToastUtil.showToastShort("删除成功")
        //通知其他页面同步删除
        EventBus.getDefault().post(EventEntity("delete_exercise_note", bean))
    } else {
        ToastUtil.showToastShort(entity.message)
        // Assigning value rather than using postValue means this must run on the main thread.
        errorLiveData.value = LiveDataErrorBean("deleteExerciseNotes", entity)
    }
}

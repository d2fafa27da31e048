/*
 * Sends a like toggle for an exercise note. Only after the server accepts it does this flip the
 * bean's like state and broadcast the bean over EventBus. A rejected request only shows the server
 * message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ExerciseNoteBean

import org.greenrobot.eventbus.EventBus

/**
 * 点赞学析
 */
suspend fun likeExerciseNotesBlock(model: PaperViewModel, params: HashMap<String, String>, bean: ExerciseNoteBean) {
    val entity = model.paperRepository.notesLike(params)
    if (entity.isSuccess()) {
        if (bean.isLike == 1) {
            // This keeps the count from going negative: a liked note at zero drops to unliked and
            // stays at zero.
            if (bean.likeCount > 0) {
                bean.likeCount--
            }
            bean.isLike = 0
        } else {
            bean.likeCount++
            bean.isLike = 1
        }
        //广播学析点赞状态的变化
        EventBus.getDefault().post(EventEntity("like_exercise_note", bean))
    } else {
        ToastUtil.showToastShort(entity.message)
    }
}

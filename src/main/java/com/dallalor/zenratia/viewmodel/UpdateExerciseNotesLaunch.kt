/*
 * Builds the coroutine work for editing an existing exercise note by filling in the given
 * CoroutineCallback's block and onError. The block sends the note ID, visibility and content to
 * paperRepository. On success it copies the new values into the same ExerciseNoteBean and
 * broadcasts it, and on failure it toasts the server message and posts an error. onError reports a
 * throwable under the same "updateExerciseNotes" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqPaperNoteBean
import com.dallalor.zenratia.net.CoroutineCallback
import org.greenrobot.eventbus.EventBus

internal class UpdateExerciseNotesLaunch(
    val bean: ExerciseNoteBean,
    val isPublic: Int,
    val content: String,
    val viewModel: PaperViewModel
) : (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        // This only assigns the lambda, so nothing is sent to the server during invoke itself.
        safeLaunch.block = {
            val req = ReqPaperNoteBean()
            req.noteID = bean.ID
            req.isPublic = isPublic
            req.content = content
            val result = viewModel.paperRepository.updateExerciseNotes(req)
            if (result.isSuccess()) {
                // The bean is changed in place only after the server accepts the edit, so every
                // holder of this instance sees the new values and the posted event carries them.
                bean.isPublic = isPublic
                bean.content = content
                EventBus.getDefault().post(EventEntity("update_exercise_note", bean))
            } else {
                ToastUtil.showToastShort(result.message)
                viewModel.errorLiveData.value = LiveDataErrorBean("updateExerciseNotes", result)
            }
        }
        safeLaunch.onError = {
            viewModel.showErrorToast(it)
            viewModel.errorLiveData.value = LiveDataErrorBean("updateExerciseNotes", it)
        }
    }
}

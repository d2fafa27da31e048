/*
 * Exception handler for the mistake-set save: it toasts the throwable, publishes it under the
 * saveMistakesSet tag and still posts mistake_set_update, as the block does.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean

import org.greenrobot.eventbus.EventBus

class SaveMistakesSetOnError(private val viewModel: ExerciseViewModel) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        viewModel.showErrorToast(p1)
        viewModel.errorLiveData.value =
            LiveDataErrorBean("saveMistakesSet", p1)
        EventBus.getDefault()
            .post(EventEntity("mistake_set_update", null))
    }
}

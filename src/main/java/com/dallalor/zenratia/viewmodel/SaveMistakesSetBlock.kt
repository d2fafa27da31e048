/*
 * Suspending block that sends setBean to the repository's saveMistakesSet. On success it keeps
 * status and correctNumber in shared preferences and shows a short toast. Otherwise it shows the
 * response message and code and publishes a saveMistakesSet error to the view model.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.MistakesSetBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

import org.greenrobot.eventbus.EventBus

@Suppress("NAME_SHADOWING")
class SaveMistakesSetBlock(private val viewModel: ExerciseViewModel, private val setBean : MistakesSetBean, private val status : Int, private val correctNumber : Int)
    : suspend () -> Unit {

    override suspend fun invoke() {
        val entity = viewModel.exerciseRepository.saveMistakesSet(setBean)
        if (entity.isSuccess) {
            SharePreferencesUtil.saveInteger("mistake_status",status)
            SharePreferencesUtil.saveInteger("mistake_correctNumber",correctNumber)
            ToastUtil.showToastShort("设置成功")
        } else {
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value =
                LiveDataErrorBean("saveMistakesSet", entity)
        }
        // Posted after both branches, so subscribers hear of every completed save attempt, whether
        // or not the server accepted it.
        EventBus.getDefault()
            .post(EventEntity("mistake_set_update", null))
    }
}

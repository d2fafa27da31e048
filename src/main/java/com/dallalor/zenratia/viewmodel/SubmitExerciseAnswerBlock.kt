/*
 * Suspending block that submits an exercise answer. On success it clears the pending tmpAnswer,
 * stores bean as the item's answer, sets submitStatus to 1 and publishes the item to
 * exerciseSubmittedLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.util.AppUtil

@Suppress("NAME_SHADOWING")
class SubmitExerciseAnswerBlock(private val viewModel: ExerciseViewModel, private val bean : PaperAnswerBean,private val item : ExerciseIntro, private val reSubmit : Int)
    : suspend () -> Unit {

    override suspend fun invoke() {
        val entity = viewModel.exerciseRepository.submitExerciseAnswer(bean)
        if (entity.isSuccess) {
            item.tmpAnswer = null
            item.exItem.answer = bean
            item.submitStatus = 1
            viewModel.exerciseSubmittedLiveData.value = item
        } else {
            // A failed response is reported, with submitStatus set to 2, only when reSubmit is
            // above zero. At 0 or below, item and bean go to reSubmitExerciseAnswer with reSubmit
            // unchanged.
            if(reSubmit>0){
                item.submitStatus = 2
                AppUtil.showRespMsgAndCode(entity)
                viewModel.errorLiveData.value =
                    LiveDataErrorBean("submitExerciseAnswer", entity)
            }else viewModel.reSubmitExerciseAnswer(item,bean, reSubmit)
        }
    }
}

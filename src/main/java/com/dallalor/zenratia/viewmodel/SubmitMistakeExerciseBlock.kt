/*
 * Suspending block that sends the item's ID and bean.answerStatus, as a string, in a map from
 * NetPkgUtil.generateMap to submitMistakeExercise. On success the item is published to
 * mistakeSubmittedLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.util.AppUtil

@Suppress("NAME_SHADOWING")
class SubmitMistakeExerciseBlock(private val item : ExerciseIntro, private val bean : PaperAnswerBean, private val viewModel: ExerciseViewModel, private val reSubmit : Int)
    : suspend () -> Unit {

    override suspend fun invoke() {
        val map = NetPkgUtil.generateMap()
        // 错题库ID
        map["ID"] = item.ID
        map["answerStatus"] =  bean.answerStatus.toString()
        val entity = viewModel.exerciseRepository.submitMistakeExercise(map)
        if (entity.isSuccess) {
            viewModel.mistakeSubmittedLiveData.value = item
        } else {
            // Failures are shown and published as submitMistakeExercise only when reSubmit is
            // above zero. At 0 or below the call goes to reSubmitMistakeExercise with the same
            // count. Unlike the plain exercise path, submitStatus is not touched here.
            if(reSubmit>0) {
                AppUtil.showRespMsgAndCode(entity)
                viewModel.errorLiveData.value =
                    LiveDataErrorBean("submitMistakeExercise", entity)
            }
            else viewModel.reSubmitMistakeExercise(item,bean,reSubmit)
        }
    }
}

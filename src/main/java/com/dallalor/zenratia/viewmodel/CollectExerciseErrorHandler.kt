/*
 * Tags a failed exercise-collect request with "collectExercise" and publishes it, with its
 * throwable, to the shared error LiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 题目收藏请求异常处理
 */
internal class CollectExerciseErrorHandler(private val viewModel: UserViewModel) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) =
        run {
            // The tag lets observers of the one shared error stream tell this failure apart.
            viewModel.errorLiveData.value =
                LiveDataErrorBean("collectExercise", p1)
        }

}

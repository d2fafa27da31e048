/*
 * A failure handler that ignores every thrown error, so failed like requests stay silent.
 */
package com.dallalor.zenratia.viewmodel

/**
 * 点赞学析忽略请求异常
 */
object LikeExerciseNotesIgnoreError : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = Unit
}

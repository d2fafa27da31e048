/*
 * Empty error callback for the exercises request: thrown failures are swallowed.
 */
package com.dallalor.zenratia.viewmodel

/**
 * 获取某个知识点下的练习题
 */
object GetVideoExercisesErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        //No Process
    }
}

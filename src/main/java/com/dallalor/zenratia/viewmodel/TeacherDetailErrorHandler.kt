/*
 * Posts the exception's message, possibly null, as the teacher-detail error.
 */
package com.dallalor.zenratia.viewmodel

class TeacherDetailErrorHandler(private val model: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = it.message
    }
}

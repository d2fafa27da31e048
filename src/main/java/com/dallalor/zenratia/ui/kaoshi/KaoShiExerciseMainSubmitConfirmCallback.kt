/*
 * Boolean callback that calls submitExam only on true; false leaves the exam unsubmitted.
 */
package com.dallalor.zenratia.ui.kaoshi

class KaoShiExerciseMainSubmitConfirmCallback(private val activity: KaoShiExerciseMainActivity) : Function1<Boolean, Unit> {

    override fun invoke(bool: Boolean) {
        if (bool) {
            activity.submitExam()
        }

    }
}

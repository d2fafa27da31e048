/*
 * Factory function that returns a fresh MutableLiveData for a ReqVideoPointAnswer request, with no
 * value set, on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.req.ReqVideoPointAnswer

internal object SubmitVideoExerciseAnswerLiveDataFactory : () -> MutableLiveData<ReqVideoPointAnswer> {
    override fun invoke() = MutableLiveData<ReqVideoPointAnswer>()
}

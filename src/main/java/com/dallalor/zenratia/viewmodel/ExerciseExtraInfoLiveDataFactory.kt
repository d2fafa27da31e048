/*
 * Supplies a new MutableLiveData<ExerciseExtraInfo> on each invoke, as a no-argument initializer.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseExtraInfo

//initialize liveData
//习题扩展信息
internal object ExerciseExtraInfoLiveDataFactory :
    Function0<MutableLiveData<ExerciseExtraInfo>> {
    /**
     * Returns a new instance each time, so separate holders never share state.
     */
    override fun invoke(): MutableLiveData<ExerciseExtraInfo> {
        return MutableLiveData()
    }
}

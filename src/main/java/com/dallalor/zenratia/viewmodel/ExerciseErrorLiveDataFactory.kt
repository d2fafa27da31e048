/*
 * Each invoke creates a new, valueless MutableLiveData<LiveDataErrorBean>, as a no-argument
 * initializer for error reports.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal object ExerciseErrorLiveDataFactory : Function0<MutableLiveData<LiveDataErrorBean>> {
    override fun invoke(): MutableLiveData<LiveDataErrorBean> {
        // With no initial value, observers see nothing until an error bean is posted.
        return MutableLiveData()
    }
}

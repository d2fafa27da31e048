/*
 * Each invoke creates a new, valueless MutableLiveData<ExerciseCardEntity>, as a no-argument
 * initializer.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseCardEntity

internal object ExerciseCardLiveDataFactory : Function0<MutableLiveData<ExerciseCardEntity>> {
    override fun invoke(): MutableLiveData<ExerciseCardEntity> {
        // With no initial value, observers are not called until a card is posted.
        return MutableLiveData()
    }
}

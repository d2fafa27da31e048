/*
 * Creates a new MutableLiveData for one page of exercise notes on each call, with no initial
 * value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.PageDataEntity

object MyNotePagingLiveDataFactory : () -> MutableLiveData<PageDataEntity<ExerciseNoteBean>> {
    override fun invoke(): MutableLiveData<PageDataEntity<ExerciseNoteBean>> {
        return MutableLiveData()
    }
}

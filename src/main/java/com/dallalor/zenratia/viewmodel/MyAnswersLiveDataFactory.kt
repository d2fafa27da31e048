/*
 * Supplies a new, empty MutableLiveData for a list of paper answers each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PaperAnswerBean

object MyAnswersLiveDataFactory : () -> MutableLiveData<ArrayList<PaperAnswerBean>> {
    override fun invoke(): MutableLiveData<ArrayList<PaperAnswerBean>> {
        return MutableLiveData()
    }
}

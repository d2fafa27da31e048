/*
 * Supplies a new, empty MutableLiveData for paper question info each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PaperQuestionInfo

object PaperQuestionInfoLiveDataFactory : () -> MutableLiveData<PaperQuestionInfo> {
    override fun invoke(): MutableLiveData<PaperQuestionInfo> {
        return MutableLiveData()
    }
}

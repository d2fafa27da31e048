/*
 * Factory that yields a new, empty MutableLiveData for PaperQuestionInfo on each call, with no
 * initial value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.PaperQuestionInfo

internal object EBankViewModelPaperQuestionInfoLiveData: () -> MutableLiveData<PaperQuestionInfo> {

    override fun invoke(): MutableLiveData<PaperQuestionInfo> {
        return MutableLiveData()
    }
}

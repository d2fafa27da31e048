/*
 * A factory function object giving an empty MutableLiveData for PaperQuestionInfo.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PaperQuestionInfo

internal object PaperQuestionInfoLiveDataProvider : () -> MutableLiveData<PaperQuestionInfo> {
    /**
     * PaperStructQuestionLoader assigns the loaded PaperQuestionInfo to the view model's
     * paperQuestionInfoLiveData.
     */
    override fun invoke(): MutableLiveData<PaperQuestionInfo> {
        return MutableLiveData()
    }
}

/*
 * A factory function object that yields a new MutableLiveData for an ArrayList of PaperAnswerBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PaperAnswerBean

/**
 * 试卷答案列表
 */
internal object KaoShiAnswersLiveDataProvider : () -> MutableLiveData<ArrayList<PaperAnswerBean>> {
    /**
     * Every call returns a separate instance, so two holders never share the same list.
     */
    override fun invoke(): MutableLiveData<ArrayList<PaperAnswerBean>> {
        return MutableLiveData()
    }
}

/*
 * A factory function object that creates an empty MutableLiveData for an ArrayList of
 * KaoShiPaperBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.KaoShiPaperBean

/**
 * 考试包含的试卷列表
 */
internal object KaoShiPapersLiveDataProvider : () -> MutableLiveData<ArrayList<KaoShiPaperBean>> {
    override fun invoke(): MutableLiveData<ArrayList<KaoShiPaperBean>> {
        // The type argument is written out here, but it matches the declared return type.
        return MutableLiveData<ArrayList<KaoShiPaperBean>>()
    }
}

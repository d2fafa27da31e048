/*
 * A factory function object giving an empty MutableLiveData for PaperParseBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.PaperParseBean

/**
 * 试卷解析
 */
internal object PaperParseLiveDataProvider : () -> MutableLiveData<PaperParseBean> {
    /**
     * Each invocation creates a new, unset instance, and none is cached.
     */
    override fun invoke(): MutableLiveData<PaperParseBean> {
        return MutableLiveData()
    }
}

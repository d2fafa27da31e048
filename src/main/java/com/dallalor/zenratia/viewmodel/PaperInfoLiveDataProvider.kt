/*
 * A factory function object returning a new MutableLiveData for a single KaoShiPaperBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.KaoShiPaperBean

/**
 * 试卷信息
 */
internal object PaperInfoLiveDataProvider : () -> MutableLiveData<KaoShiPaperBean> {
    /**
     * This holds one paper, unlike KaoShiPapersLiveDataProvider, which holds a list of them.
     */
    override fun invoke(): MutableLiveData<KaoShiPaperBean> {
        return MutableLiveData()
    }
}

/*
 * A factory function object producing an empty MutableLiveData for a personal KaoShiReportBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.KaoShiReportBean

/**
 * 个人考试报告
 */
internal object KaoShiReportLiveDataProvider : () -> MutableLiveData<KaoShiReportBean> {
    /**
     * This is the same value type as the group report provider, with a separate instance on every
     * call.
     */
    override fun invoke(): MutableLiveData<KaoShiReportBean> {
        return MutableLiveData()
    }
}

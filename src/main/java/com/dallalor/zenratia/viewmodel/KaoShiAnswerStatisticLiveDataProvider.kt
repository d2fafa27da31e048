/*
 * A factory function object: each call returns a new, empty MutableLiveData for
 * KaoShiAnswerStatisticInfo.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.KaoShiAnswerStatisticInfo

/**
 * 考试答题统计
 */
internal object KaoShiAnswerStatisticLiveDataProvider : () -> MutableLiveData<KaoShiAnswerStatisticInfo> {
    /**
     * No value is set, so observers receive nothing until a caller assigns one.
     */
    override fun invoke(): MutableLiveData<KaoShiAnswerStatisticInfo> {
        return MutableLiveData()
    }
}

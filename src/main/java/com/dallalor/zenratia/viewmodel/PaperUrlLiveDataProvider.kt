/*
 * A factory function object that returns a new, empty MutableLiveData for a String.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * 试卷地址
 */
internal object PaperUrlLiveDataProvider : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}

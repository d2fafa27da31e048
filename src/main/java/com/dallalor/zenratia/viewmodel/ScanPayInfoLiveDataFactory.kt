/*
 * Stateless function object that creates an empty MutableLiveData for one ZxPayInfo.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ZxPayInfo

object ScanPayInfoLiveDataFactory : () -> MutableLiveData<ZxPayInfo> {
    override fun invoke(): MutableLiveData<ZxPayInfo> {
        return MutableLiveData()
    }
}

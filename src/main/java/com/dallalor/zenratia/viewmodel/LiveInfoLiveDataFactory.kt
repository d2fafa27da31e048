/*
 * Each invocation returns a new, empty LiveData for live info; no instance is shared.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.LiveInfoBean

object LiveInfoLiveDataFactory : () -> MutableLiveData<LiveInfoBean> {
    override fun invoke(): MutableLiveData<LiveInfoBean> {
        return MutableLiveData()
    }
}

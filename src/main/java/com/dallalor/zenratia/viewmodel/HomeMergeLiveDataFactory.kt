/*
 * Each invocation returns a new, empty LiveData for the merged home bean; nothing is cached.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.HomeMergeBean

object HomeMergeLiveDataFactory : () -> MutableLiveData<HomeMergeBean> {
    override fun invoke(): MutableLiveData<HomeMergeBean> {
        return MutableLiveData()
    }
}

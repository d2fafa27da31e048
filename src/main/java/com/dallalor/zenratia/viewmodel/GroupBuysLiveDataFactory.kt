/*
 * Each invocation returns a new, empty LiveData for a paged group-buy list; the object itself
 * holds no state.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.GroupBuyDataBean
import com.dallalor.zenratia.bean.ResponsePageList

object GroupBuysLiveDataFactory : () -> MutableLiveData<ResponsePageList<GroupBuyDataBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<GroupBuyDataBean>> {
        return MutableLiveData()
    }
}

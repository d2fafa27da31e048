/*
 * Returns, on each call, a new, empty MutableLiveData for a paged ResponsePageList of
 * ProContentBean entries.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ProContentBean
import com.dallalor.zenratia.bean.ResponsePageList

internal object CollectProContentsLiveDataFactory : () -> MutableLiveData<ResponsePageList<ProContentBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<ProContentBean>> {
        return MutableLiveData()
    }
}

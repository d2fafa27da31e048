/*
 * Each invocation builds a new, empty MutableLiveData for a paged ResponsePageList of
 * ProductIntroBean items.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ProductIntroBean
import com.dallalor.zenratia.bean.ResponsePageList

internal object CollectProductListLiveDataFactory : () -> MutableLiveData<ResponsePageList<ProductIntroBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<ProductIntroBean>> {
        return MutableLiveData()
    }
}

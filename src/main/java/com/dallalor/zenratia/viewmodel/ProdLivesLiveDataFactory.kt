/*
 * Each invocation returns a new, empty LiveData for a paged list of product lives; separate calls
 * never share an instance.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ProdLiveBean
import com.dallalor.zenratia.bean.ResponsePageList

object ProdLivesLiveDataFactory : () -> MutableLiveData<ResponsePageList<ProdLiveBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<ProdLiveBean>> {
        return MutableLiveData()
    }
}

/*
 * Calling this object returns a new LiveData for a list of ProdGroupListBean, whose value starts
 * null.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ProdGroupListBean
import kotlin.jvm.functions.Function0

internal object UngroupListLiveDataFactory : Function0<MutableLiveData<ArrayList<ProdGroupListBean>>> {
    override fun invoke() = MutableLiveData<ArrayList<ProdGroupListBean>>()
}

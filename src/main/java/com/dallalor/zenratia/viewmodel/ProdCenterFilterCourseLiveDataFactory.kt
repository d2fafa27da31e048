/*
 * Produces a new MutableLiveData carrying an ArrayList of DataEntity each time the object is
 * invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.DataEntity

internal object ProdCenterFilterCourseLiveDataFactory :
    () -> MutableLiveData<ArrayList<DataEntity>> {

    override fun invoke() = MutableLiveData<ArrayList<DataEntity>>()
}

/*
 * Returns a new MutableLiveData<FormDetailEntity> on each call. It has no initial value, so
 * observers are not notified until it is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.FormDetailEntity

private object FormDetailLiveDataFactory:() -> MutableLiveData<FormDetailEntity>{
    override fun invoke(): MutableLiveData<FormDetailEntity> =MutableLiveData()
}

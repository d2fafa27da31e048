/*
 * Returns a new MutableLiveData for a page of FormBean entries on each call. Its value stays null
 * until something sets it.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.FormBean
import com.dallalor.zenratia.entity.PageDataEntity

private object FormListLiveDataFactory: () -> MutableLiveData<PageDataEntity<FormBean>> {
    override fun invoke(): MutableLiveData<PageDataEntity<FormBean>> = MutableLiveData()
}

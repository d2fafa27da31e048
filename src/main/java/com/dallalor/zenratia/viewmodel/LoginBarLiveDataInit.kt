/*
 * Supplies a new MutableLiveData for DataBarBean on each call, holding no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.DataBarBean

private object LoginBarLiveDataInit : Function0<MutableLiveData<DataBarBean>> {
    override fun invoke(): MutableLiveData<DataBarBean> = MutableLiveData()
}

/*
 * Supplies a new MutableLiveData for ProdDetailEntity on each invocation, holding no value until
 * one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ProdDetailEntity

private object ProdStudyContentLiveDataInit : Function0<MutableLiveData<ProdDetailEntity>> {
    override fun invoke(): MutableLiveData<ProdDetailEntity> = MutableLiveData()
}

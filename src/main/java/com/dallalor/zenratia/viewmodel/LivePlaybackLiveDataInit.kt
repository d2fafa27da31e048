/*
 * Supplies a new MutableLiveData for ClassLiveBean on each call, holding no value until one is
 * set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ClassLiveBean

private object LivePlaybackLiveDataInit : Function0<MutableLiveData<ClassLiveBean>> {
    override fun invoke(): MutableLiveData<ClassLiveBean> = MutableLiveData()
}

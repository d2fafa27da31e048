/*
 * Supplies a new MutableLiveData for LiveInfoBean on each call, holding no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveInfoBean

private object RefreshLiveInfoLiveDataInit : Function0<MutableLiveData<LiveInfoBean>> {
    override fun invoke(): MutableLiveData<LiveInfoBean> = MutableLiveData()
}

/*
 * Returns a new MutableLiveData<ESignRealNameBean> on each call. It has no initial value, so
 * observers are not notified until it is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ESignRealNameBean

private object ESignRealNameLiveDataFactory :() -> MutableLiveData<ESignRealNameBean>{
    override fun invoke(): MutableLiveData<ESignRealNameBean> = MutableLiveData()
}

/*
 * Supplies a new MutableLiveData for ClassLiveStatisticsBean on each invocation, holding no value
 * until one is set or posted.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ClassLiveStatisticsBean

private object LiveStatisticsLiveDataInit : Function0<MutableLiveData<ClassLiveStatisticsBean>> {
    override fun invoke(): MutableLiveData<ClassLiveStatisticsBean> = MutableLiveData()
}

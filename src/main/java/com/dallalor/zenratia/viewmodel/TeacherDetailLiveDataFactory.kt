/*
 * Each invocation yields a separate LiveData for one TeacherBean, holding no value until one is
 * set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.TeacherBean
import kotlin.jvm.functions.Function0

internal object TeacherDetailLiveDataFactory : Function0<MutableLiveData<TeacherBean>> {
    override fun invoke() = MutableLiveData<TeacherBean>()
}

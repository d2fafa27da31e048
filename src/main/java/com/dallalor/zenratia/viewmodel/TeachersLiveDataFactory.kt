/*
 * Creates, on each invoke, a fresh LiveData carrying a PageDataEntity of TeacherBean; separate
 * calls never share an instance.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.entity.PageDataEntity
import kotlin.jvm.functions.Function0

internal object TeachersLiveDataFactory : Function0<MutableLiveData<PageDataEntity<TeacherBean>>> {
    override fun invoke() = MutableLiveData<PageDataEntity<TeacherBean>>()
}

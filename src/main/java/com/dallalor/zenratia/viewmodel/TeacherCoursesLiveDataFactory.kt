/*
 * Serves as a no-argument function; each call builds a new, empty LiveData for a DataEntity list.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.DataEntity
import kotlin.jvm.functions.Function0

internal object TeacherCoursesLiveDataFactory : Function0<MutableLiveData<ArrayList<DataEntity>>> {
    override fun invoke() = MutableLiveData<ArrayList<DataEntity>>()
}

/*
 * Works as a no-argument function whose every call creates a new LiveData for a paged
 * ProdIntroEntity result, initially without a value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import kotlin.jvm.functions.Function0

internal object TeacherProdsLiveDataFactory : Function0<MutableLiveData<PageDataEntity<ProdIntroEntity>>> {
    override fun invoke() = MutableLiveData<PageDataEntity<ProdIntroEntity>>()
}

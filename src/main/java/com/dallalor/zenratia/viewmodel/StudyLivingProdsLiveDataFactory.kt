/*
 * Each invocation returns a fresh MutableLiveData holding paged StudyLiveBean data, with no
 * initial value, so it can serve as a factory.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.StudyLiveBean
import com.dallalor.zenratia.entity.PageDataEntity

internal object StudyLivingProdsLiveDataFactory : () -> MutableLiveData<PageDataEntity<StudyLiveBean>> {
    override fun invoke() = MutableLiveData<PageDataEntity<StudyLiveBean>>()
}

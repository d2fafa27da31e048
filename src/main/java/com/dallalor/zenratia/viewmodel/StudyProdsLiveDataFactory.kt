/*
 * Acts as a factory function that returns a new, empty MutableLiveData of paged StudyBean data on
 * every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.entity.PageDataEntity

internal object StudyProdsLiveDataFactory : () -> MutableLiveData<PageDataEntity<StudyBean>> {
    override fun invoke() = MutableLiveData<PageDataEntity<StudyBean>>()
}

/*
 * Returns a new MutableLiveData for a single StudyBean, with no initial value, on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.StudyBean

internal object StudySubProdLiveDataFactory : () -> MutableLiveData<StudyBean> {
    override fun invoke() = MutableLiveData<StudyBean>()
}

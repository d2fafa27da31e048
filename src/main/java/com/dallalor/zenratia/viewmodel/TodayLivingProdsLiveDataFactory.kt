/*
 * Returns a new MutableLiveData for a list of StudyIndexLiveBean items each time it is invoked,
 * with no initial value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.StudyIndexLiveBean

internal object TodayLivingProdsLiveDataFactory : () -> MutableLiveData<ArrayList<StudyIndexLiveBean>> {

    override fun invoke() = MutableLiveData<ArrayList<StudyIndexLiveBean>>()
}

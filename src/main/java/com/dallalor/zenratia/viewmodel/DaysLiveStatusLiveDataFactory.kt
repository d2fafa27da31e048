/*
 * Each call returns a new, empty MutableLiveData for a map from String keys to WorkStatusBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.WorkStatusBean

object DaysLiveStatusLiveDataFactory : () -> MutableLiveData<HashMap<String, WorkStatusBean>> {
    override fun invoke() = MutableLiveData<HashMap<String, WorkStatusBean>>()
}

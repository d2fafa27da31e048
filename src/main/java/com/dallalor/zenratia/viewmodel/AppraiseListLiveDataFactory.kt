/*
 * Produces a new, empty MutableLiveData for one page of AppraiseBean items each time this
 * singleton function object is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.entity.PageDataEntity

object AppraiseListLiveDataFactory : () -> MutableLiveData<PageDataEntity<AppraiseBean>> {
    override fun invoke(): MutableLiveData<PageDataEntity<AppraiseBean>> {
        return MutableLiveData()
    }
}

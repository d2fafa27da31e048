/*
 * Each invocation returns a new, empty LiveData holding a list of one-to-one groups; nothing is
 * reused.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.OneToOneGroupBean

object OneToOneLiveDataFactory : () -> MutableLiveData<ArrayList<OneToOneGroupBean>> {
    override fun invoke(): MutableLiveData<ArrayList<OneToOneGroupBean>> {
        return MutableLiveData()
    }
}

/*
 * Produces a new, empty LiveData holder for lists of DocAttachBean on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.DocAttachBean

object DocAttatchsLiveDataFactory: () -> MutableLiveData<ArrayList<DocAttachBean>> {
    override fun invoke() = MutableLiveData<ArrayList<DocAttachBean>>()
}

/*
 * Builds a new, empty MutableLiveData for an ArrayList of MsgPopBean on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.MsgPopBean

internal object PopMsgsLiveDataFactory :
    () -> MutableLiveData<ArrayList<MsgPopBean>> {

    override fun invoke() = MutableLiveData<ArrayList<MsgPopBean>>()
}

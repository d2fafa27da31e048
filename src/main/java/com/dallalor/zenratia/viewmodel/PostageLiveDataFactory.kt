/*
 * Function object that creates an empty MutableLiveData for one PostageBean, holding no state.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.PostageBean

object PostageLiveDataFactory: () -> MutableLiveData<PostageBean> {

    override fun invoke(): MutableLiveData<PostageBean> {
        return MutableLiveData()
    }
}

/*
 * Hands out a new, empty MutableLiveData for AppraiseBean values each time this singleton function
 * object is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.AppraiseBean

internal object AppraiseDetailLiveDataFactory : () -> MutableLiveData<AppraiseBean> {
    override fun invoke(): MutableLiveData<AppraiseBean> {
        return MutableLiveData()
    }
}

/*
 * Function object that creates an empty MutableLiveData for one ScoreOrderDetailBean, holding no
 * state.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ScoreOrderDetailBean

object ScoreOrderDetailLiveDataFactory : () -> MutableLiveData<ScoreOrderDetailBean> {
    override fun invoke(): MutableLiveData<ScoreOrderDetailBean> {
        return MutableLiveData()
    }
}

/*
 * Stateless function object that creates an empty MutableLiveData for one OrderIntroEntity.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.OrderIntroEntity

object OrderIntroLiveDataFactory : () -> MutableLiveData<OrderIntroEntity> {
    override fun invoke(): MutableLiveData<OrderIntroEntity> {
        return MutableLiveData()
    }
}

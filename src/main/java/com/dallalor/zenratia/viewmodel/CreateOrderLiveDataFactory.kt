/*
 * Supplies a fresh, empty MutableLiveData typed to OrderIntroEntity, unlike the Any-typed
 * factories for the other order requests.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.OrderIntroEntity

internal object CreateOrderLiveDataFactory : () -> MutableLiveData<OrderIntroEntity> {
    override fun invoke(): MutableLiveData<OrderIntroEntity> {
        return MutableLiveData()
    }
}

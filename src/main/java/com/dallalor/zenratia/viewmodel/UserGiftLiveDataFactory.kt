/*
 * Each call produces a distinct, empty LiveData for a UserGiftBean, usable wherever a no-argument
 * function is expected.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.UserGiftBean
import kotlin.jvm.functions.Function0

internal object UserGiftLiveDataFactory : Function0<MutableLiveData<UserGiftBean>> {
    override fun invoke() = MutableLiveData<UserGiftBean>()
}

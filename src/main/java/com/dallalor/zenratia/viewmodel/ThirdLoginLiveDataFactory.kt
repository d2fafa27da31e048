/*
 * Creates a fresh, empty LiveData for a BaseEntity wrapping UserInfoBean each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.BaseEntity

private object ThirdLoginLiveDataFactory :
        Function0<MutableLiveData<BaseEntity<UserInfoBean>>> {
    override fun invoke() = MutableLiveData<BaseEntity<UserInfoBean>>()
}

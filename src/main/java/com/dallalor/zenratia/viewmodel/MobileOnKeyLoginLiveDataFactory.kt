/*
 * Returns a new MutableLiveData for a BaseEntity of UserInfoBean; it has no value until written,
 * even though the type argument is non-null.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.BaseEntity

internal object MobileOnKeyLoginLiveDataFactory : () -> MutableLiveData<BaseEntity<UserInfoBean>> {
    override fun invoke(): MutableLiveData<BaseEntity<UserInfoBean>> {
        return MutableLiveData()
    }
}

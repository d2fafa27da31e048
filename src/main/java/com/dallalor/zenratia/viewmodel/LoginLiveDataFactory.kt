/*
 * Returns a new MutableLiveData holding a nullable UserInfoBean, with no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.UserInfoBean

internal object LoginLiveDataFactory : () -> MutableLiveData<UserInfoBean?> {
    override fun invoke(): MutableLiveData<UserInfoBean?> {
        return MutableLiveData()
    }
}

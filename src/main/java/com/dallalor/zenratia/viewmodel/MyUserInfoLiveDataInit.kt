/*
 * Creates an empty MutableLiveData for a UserInfoBean; each invocation returns a new instance.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.UserInfoBean

internal object MyUserInfoLiveDataInit : () -> MutableLiveData<UserInfoBean> {
    override fun invoke() = MutableLiveData<UserInfoBean>()
}

/*
 * Supplies a new, empty MutableLiveData for error beans on each invoke, so every caller gets its
 * own instance.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal object ErrorLiveDataInitializer : () -> MutableLiveData<LiveDataErrorBean> {

    override fun invoke(): MutableLiveData<LiveDataErrorBean> {
        return MutableLiveData<LiveDataErrorBean>()
    }

}

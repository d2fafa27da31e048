/*
 * Creates a new, empty MutableLiveData for a single VideoAskAnsBean on every invocation, with no
 * initial value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.VideoAskAnsBean

object VideoAskAnsDetailLiveDataInitializer : Function0<MutableLiveData<VideoAskAnsBean>> {
    override fun invoke(): MutableLiveData<VideoAskAnsBean> {
        return MutableLiveData()
    }
}

/*
 * Posts a thrown error to errorLiveData under the "getLiveChatHost" tag, without showing any
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class RefreshLiveInfoErrorHandler(private val model: StudyViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getLiveChatHost", it)
    }
}

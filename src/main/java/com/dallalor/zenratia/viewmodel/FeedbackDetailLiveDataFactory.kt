/*
 * Returns a new MutableLiveData<FeedbackDetailBean> on each call. It has no initial value, so
 * observers are not notified until it is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.FeedbackDetailBean

private object FeedbackDetailLiveDataFactory: () -> MutableLiveData<FeedbackDetailBean>{
    override fun invoke(): MutableLiveData<FeedbackDetailBean> = MutableLiveData()
}

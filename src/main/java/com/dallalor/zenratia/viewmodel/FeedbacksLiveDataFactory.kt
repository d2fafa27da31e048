/*
 * Returns a new MutableLiveData for a page of FeedbackBean entries on each call. No page is held
 * until something sets one.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.FeedbackBean
import com.dallalor.zenratia.entity.PageDataEntity

private object FeedbacksLiveDataFactory:() -> MutableLiveData<PageDataEntity<FeedbackBean>>{
    override fun invoke(): MutableLiveData<PageDataEntity<FeedbackBean>> = MutableLiveData()
}

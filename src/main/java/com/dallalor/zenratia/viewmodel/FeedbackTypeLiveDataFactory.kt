/*
 * Produces a new, empty MutableLiveData holding an ArrayList of DataBean each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.DataBean

object FeedbackTypeLiveDataFactory : () -> MutableLiveData<ArrayList<DataBean>> {
    override fun invoke(): MutableLiveData<ArrayList<DataBean>> {
        return MutableLiveData()
    }
}

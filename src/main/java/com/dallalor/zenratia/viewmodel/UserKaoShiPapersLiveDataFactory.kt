/*
 * Builds a new, empty MutableLiveData for a KaoShiPaperBean list each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.KaoShiPaperBean

internal object UserKaoShiPapersLiveDataFactory : Function0<MutableLiveData<ArrayList<KaoShiPaperBean>>> {
    override fun invoke(): MutableLiveData<ArrayList<KaoShiPaperBean>> {
        // No initial value is set, so observers get nothing until a list is posted.
        return MutableLiveData()
    }
}

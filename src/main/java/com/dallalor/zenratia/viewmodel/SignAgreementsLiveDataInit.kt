/*
 * Creates an empty MutableLiveData holding a list of AgreementBean; it stays valueless until a
 * list is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.AgreementBean

internal object SignAgreementsLiveDataInit :
    () -> MutableLiveData<ArrayList<AgreementBean>> {
    override fun invoke() = MutableLiveData<ArrayList<AgreementBean>>()
}

/*
 * Returns a new MutableLiveData<ESignPdfBean> on each call. Its value stays null until something
 * sets it.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ESignPdfBean

private object ESignPdfLiveDataFactory : () -> MutableLiveData<ESignPdfBean> {
    override fun invoke(): MutableLiveData<ESignPdfBean> = MutableLiveData()
}

/*
 * Returns a new MutableLiveData<ESignedFileBean> on each call. Its value stays null until
 * something sets it.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ESignedFileBean

private object ESignedFileLiveDataFactory : () -> MutableLiveData<ESignedFileBean> {
    override fun invoke(): MutableLiveData<ESignedFileBean> = MutableLiveData()
}

/*
 * Produces a new, empty MutableLiveData for an AliOssBean each time this singleton is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.AliOssBean

object AliOssSignLiveDataFactory : () -> MutableLiveData<AliOssBean> {
    override fun invoke(): MutableLiveData<AliOssBean> {
        return MutableLiveData()
    }
}

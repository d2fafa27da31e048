/*
 * Error callback for the scan-pay request that posts the throwable in an error bean tagged
 * "getScanPayInfo" and shows no toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetScanPayInfoOnError(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getScanPayInfo", t)
    }
}

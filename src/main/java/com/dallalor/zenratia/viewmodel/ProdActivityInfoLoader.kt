/*
 * Requests activity info for one product spec in the area stored under "AREAID" in shared
 * preferences. The result is published to prodActivityInfoLiveData only when the response succeeds
 * with a non-empty activityID. Once the request returns, the spec is added to prodActSet whatever
 * the outcome. If the request throws, this step is skipped and ProdActivityInfoErrorHandler
 * records the spec instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.SharePreferencesUtil

internal class ProdActivityInfoLoader(
    private val viewModel: ProductsViewModel,
    private val prodID: String,
    private val specID: String
) {
    suspend operator fun invoke() {
        // The area is read on every call, so a changed preference applies to the next request.
        val areaId = SharePreferencesUtil.getString("AREAID")
        val response = viewModel.repository.getProdActivityInfo(
            prodID = prodID, specID = specID, areaID = areaId
        )
        // Remember that activity info was requested for this spec
        if (viewModel.prodActSet == null) {
            viewModel.prodActSet = HashSet()
        }
        viewModel.prodActSet?.add(specID)
        // A successful response whose activityID is null is treated as a failure.
        if (response.isSuccess() && response.data?.activityID != null) {
            val activityId = response.data?.activityID
            if (activityId?.isNotEmpty() == true) {
                try {
                    viewModel.prodActivityInfoLiveData.value = response.data
                } catch (e: Exception) {
                    viewModel.processRuntimeException(err = e)
                }

            } else {
                // A present but empty activityID is reported with the same tag as a failed
                // response.
                viewModel.errorLiveData.value = LiveDataErrorBean("getProdActivityInfo", response)
            }
        } else {
            viewModel.errorLiveData.value = LiveDataErrorBean("getProdActivityInfo", response)
        }
    }
}

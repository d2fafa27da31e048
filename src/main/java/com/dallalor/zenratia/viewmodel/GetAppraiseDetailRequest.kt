/*
 * Builds a request map from the product and target identifiers, fetches the appraisal detail and
 * publishes it, or else posts the "getAppraiseDetail" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.NetPkgUtil

suspend fun ProductViewModel.getAppraiseDetailRequest(prodID: String, targetType: String, targetID: String) {
    val map = NetPkgUtil.generateMap(true, true)
    map["prodID"] = prodID
    map["targetType"] = targetType
    map["targetID"] = targetID
    val data = repository.getAppraiseDetail(map)
    // A missing or empty ID in the response counts as failure.
    if (data.isSuccess && !data.data?.ID.isNullOrEmpty()) {
        appraiseDetailLiveData.value = data.data
    } else {
        errorLiveData.value = "getAppraiseDetail"
    }
}

/*
 * Requests the user's gift detail for the stored district and publishes the response's data to
 * userGiftLiveData. Otherwise it posts the whole response to errorLiveData under the
 * "getUserGiftDetail" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

internal suspend fun ProductsViewModel.loadUserGiftDetail() {
    val map = NetPkgUtil.generateMap().apply {
        // The districtID parameter is read from the AREAID preference and added to the base map.
        this["districtID"] = SharePreferencesUtil.getString("AREAID")
    }
    repository.getUserGiftDetail(map).apply {
        // A successful response whose data is null still takes the error branch.
        if (this.isSuccess() && data != null) {
            try {
                userGiftLiveData.value = data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            errorLiveData.value = LiveDataErrorBean("getUserGiftDetail", this)
        }
    }
}

/*
 * Requests the user's gift status for the district saved in shared preferences and publishes it to
 * giftStatusLiveData. A failed response posts a getUserGiftStatus error bean without any toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

suspend fun UserViewModel.getUserGiftStatusBlock() {
    val params = NetPkgUtil.generateMap()
    // The district ID read from the AREAID preference is added to the base map from NetPkgUtil.
    params["districtID"] = SharePreferencesUtil.getString("AREAID")
    val entity = userRepository.getUserGiftStatus(params)
    if (entity.isSuccess()) {
        try {
            giftStatusLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getUserGiftStatus", entity)
    }
}

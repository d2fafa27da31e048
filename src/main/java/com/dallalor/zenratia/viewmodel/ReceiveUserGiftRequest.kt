/*
 * Builds the base request map, adds the stored AREAID preference as districtID, and asks the
 * repository to receive the user gift. Success fills receiveGiftLiveData; failure toasts the
 * message and posts an error bean.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

internal suspend fun UserViewModel.receiveUserGiftRequest() {
    val reqParams = NetPkgUtil.generateMap()
    val areaID = SharePreferencesUtil.getString("AREAID")
    reqParams.put("districtID", areaID)
    val entity = userRepository.receiveUserGift(reqParams)
    if (entity.isSuccess) {
        try {
            // The whole response entity is published here, not just its data as the question-list
            // call does.
            receiveGiftLiveData.value = entity
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        // The receiveUserGift tag matches the one the thrown-error handler uses.
        errorLiveData.value = LiveDataErrorBean("receiveUserGift", entity)
    }
}

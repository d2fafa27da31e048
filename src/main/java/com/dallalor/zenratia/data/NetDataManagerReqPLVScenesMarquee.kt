/*
 * Asks the whitelist service (type "9", keyed by the saved phone) whether the PLV scenes marquee
 * is disabled. The answer is stored in disablePLVScenesMarquee and copied to CoreConfig.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.CoreConfig
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.WhiteListEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

/**
 * 获取登录用户是否可以使用plv场景的跑马灯
 */
internal suspend fun NetDataManager.reqPLVScenesMarquee() {
    try {
        // A non-null value means an answer was already received. A missing phone, a failed
        // response or an exception leave it null, so a later call retries.
        if (disablePLVScenesMarquee != null) {
            return
        }
        val phone = SharePreferencesUtil.getString("phone")
        if (phone.isNullOrEmpty()) {
            return
        }
        val params = NetPkgUtil.generateMap()
        params["type"] = "9"
        params["targetKeyword"] = phone
        val response: BaseEntity<WhiteListEntity> = userRepository.verifyWhiteList(params)
        if (response.isSuccess() && response.data != null) {
            disablePLVScenesMarquee = response.data!!.verify
            CoreConfig.disablePLVScenesMarquee = disablePLVScenesMarquee!!
        }
    } catch (e: Exception) {
    }
}

/*
 * Requests system configuration of type 3 and caches the returned array in NetDataManager.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.entity.req.ReqConfigBean

/**
 * 全局的配置
 */
internal suspend fun getSysConfigTask() {
    try {
        val bean = ReqConfigBean()
        bean.type = ArrayList<Int>()
        bean.type.add(3)
        val respArrDataEntity = NetDataManager.productsRepository.getSystemConfig(bean)
        if (respArrDataEntity.isSuccess) {
            // Set only on a success reply; on failure or exception both fields keep their earlier
            // values.
            NetDataManager.hasReqSysConfig = true
            NetDataManager.sysConfigArr = respArrDataEntity.data
        }
    } catch (e: Exception) {
    }
}

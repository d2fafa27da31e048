/*
 * Loads the sub-products for one StudyBean using the given query params, stores them on that bean
 * as subGroup, and republishes the bean through studySubProdLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取study页面产品信息列表.
 */
internal suspend fun StudyViewModel.loadStudySubProd(
    params: HashMap<String, String>,
    item: StudyBean
) {
    val entity = studyRepository.getStudySubProd(params)
    if (entity.isSuccess()) {
        try {
            val data = entity.data
            // For a null or empty list, a toast is shown and the bean keeps its previous subGroup.
            // The bean is still published below in either case.
            if (data.isNullOrEmpty()) {
                ToastUtil.showToastShort("没有数据")
            } else {
                item.subGroup = entity.data
            }
            studySubProdLiveData.value = item
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getStudySubProd", entity)
    }
}

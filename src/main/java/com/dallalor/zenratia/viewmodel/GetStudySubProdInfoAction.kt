/*
 * Loads sub-product info for one StudyBean, fills that bean in and publishes it on
 * studySubProdLiveData. A failed response shows its message and code, then posts to errorLiveData
 * under the tag getStudySubProdInfo.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.util.AppUtil

// 获取subgroups
class GetStudySubProdInfoAction(private val viewModel: StudyViewModel, private val params: HashMap<String, String>, private val item: StudyBean) {
    suspend fun execute() {
        val entity = viewModel.studyRepository.getStudySubProdInfo(params)
        if (entity.isSuccess) {
            try {
                val list = entity.data?.sonProdList
                // A null or empty child list only shows a toast and leaves lastStudy and subGroup
                // on the item unchanged.
                if (list == null || list.isEmpty()) {
                    ToastUtil.showToastShort("没有数据")
                } else {
                    item.lastStudy = entity.data?.info?.lastStudy
                    item.subGroup = entity.data?.sonProdList
                }
                // The item is published in both branches, so observers get it even when no
                // children came back.
                viewModel.studySubProdLiveData.value = item
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getStudySubProdInfo", entity)
        }
    }
}

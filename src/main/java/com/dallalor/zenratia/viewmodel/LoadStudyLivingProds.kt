/*
 * Publishes the repository's live-products result to studyLivingProdsLiveData, sending any
 * exception from that assignment to processRuntimeException.
 */
package com.dallalor.zenratia.viewmodel

/**
 * 获取study页面正在直播的产品列表.
 */
internal suspend fun StudyViewModel.loadStudyLivingProds() {
    val entity = studyRepository.getStudyLivingProds()
    // 不判断接口是否成功，直接发送数据
    try {
        studyLivingProdsLiveData.value = entity.data
    } catch (e: Exception) {
        processRuntimeException(e)
    }
}

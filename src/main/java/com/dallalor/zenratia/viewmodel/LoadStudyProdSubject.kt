/*
 * Loads the study subject categories and serializes them with Gson to compare against the locally
 * stored JSON. Only a changed result is published to studyProjectLiveData and saved under
 * "study_subject". On failure, an existing local copy suppresses any error; with no local copy, an
 * empty list is published together with the error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SPNetDataUtil

/**
 * 获取study页面的产品子类目信息.
 *
 * @param local 本地存储的数据，用来和接口数据作比对.
 */
internal suspend fun StudyViewModel.loadStudyProdSubject(local: String?) {
    val entity = studyRepository.getStudyProdSubject()
    if (entity.isSuccess()) {
        val data = entity.data
        val json = NetPkgUtil.gson.toJson(data)
        // This is plain string equality on the serialized JSON. A null local never matches, so the
        // first load always publishes and saves.
        if (json == local) {
            LogUtil.writeDebug("和本地数据相同，不用存了")
        } else {
            studyProjectLiveData.value = data
            SPNetDataUtil.saveString("study_subject", json)
        }
    } else {
        // 若本地没有数据，则发送一个空列表并提示错误
        if (local.isNullOrEmpty()) {
            studyProjectLiveData.value = ArrayList()
            AppUtil.showRespMsgAndCode(entity)
            errorLiveData.value = LiveDataErrorBean("getStudyProdSubject", entity)
        }
    }
}

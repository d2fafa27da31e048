/*
 * Starts answering a paper on the server. A returned ID is combined with the request's paper ID
 * and name into a LastStudyInfo and posted to startDoPaperLiveData. Null data and failed responses
 * both post an error tagged startDoPaper.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.PaperStatusEntity
import com.dallalor.zenratia.entity.req.ReqStartPaperBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 开始答题
 */
suspend fun startDoPaperBlock(model: PaperViewModel, bean: ReqStartPaperBean) {
    val entity = model.paperRepository.startDoPaper(bean)
    if (entity.isSuccess()) {
        if (entity.data != null) {
            try {
                val info = PaperStatusEntity.LastStudyInfo()
                // If the conversion to Int throws, the catch hands the exception to
                // processRuntimeException and no info is posted.
                info.ID = entity.data!!.toInt()
                info.paperID =bean.paperID
                info.paperName = bean.paperName

                model.startDoPaperLiveData.value = info
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            // A successful response without an ID is treated as an error.
            ToastUtil.showToastShort("返回ID为空")
            model.errorLiveData.value = LiveDataErrorBean("startDoPaper", entity)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        model.errorLiveData.value = LiveDataErrorBean("startDoPaper", entity)
    }
}

/*
 * Submits an exam answer and removes its locally kept copy through PaperSPUtil only when the
 * server reports success; on failure or exception the local copy is left in place.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.net.repository.KaoShiRepository
import com.dallalor.zenratia.util.PaperSPUtil

/**
 * 提交答案
 */
suspend fun submitKaoShiAnswer(bean: ReqSubmitKaoShiAnswerBean) {
    try {
        val requestInfo = KaoShiRepository.instance.submitKaoShiAnswer(bean)
        if (requestInfo.isSuccess()) {
            PaperSPUtil.removeKey(bean.cardID + bean.exerciseID)
            LogUtil.writeDebug("---已经提交成功,移除本地答案")
        }
    } catch (e: Throwable) {
    }
}

/*
 * Runs one paper-selection request as a suspend block. On success it shows a short toast and posts
 * an EventBus event carrying examinationID; on failure it shows the response message and code and
 * posts the response to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.ReqSelectPaperBean
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

internal class SelectKaoShiPaperV2Block(
    private val viewModel: KaoShiViewModel,
    private val reqBean: ReqSelectPaperBean,
    private val examinationID: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val entity = viewModel.kaoShiRepository.selectKaoShiPaperV2(reqBean)
        if (entity.isSuccess()) {
            ToastUtil.showToastShort("操作成功")
            // Subscribers get the event name select_kaoshi_paper with examinationID as its
            // payload.
            EventBus.getDefault().post(EventEntity("select_kaoshi_paper", examinationID))
        } else {
            AppUtil.showRespMsgAndCode(entity)
            // LiveData setValue must run on the main thread, so this block has to be launched
            // there.
            viewModel.errorLiveData.value = LiveDataErrorBean("selectKaoShiPaper", entity)
        }
    }
}

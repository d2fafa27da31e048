/*
 * Sends the paper-change params through kaoShiRepository. On success it shows a toast and
 * broadcasts the exam id on EventBus; on failure it reports the response and publishes it to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

internal class ChangeKaoShiPaperCoroutine(val viewModel: KaoShiViewModel, val params: HashMap<String, String>, val examinationId: String) {

    suspend operator fun invoke() {
        val respEntity = viewModel.kaoShiRepository.changeKaoShiPaper(params)
        if (respEntity.isSuccess) {
            ToastUtil.showToastShort("操作成功")
            // Subscribers receive examinationId under the select_kaoshi_paper key, not the
            // response data.
            EventBus.getDefault().post(EventEntity("select_kaoshi_paper", this.examinationId))
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("changeKaoShiPaper", respEntity)
        }
    }

}

/*
 * Follows the same flow as the paper change but calls changeKaoShiPaperV2 on kaoShiRepository. On
 * success it shows a toast and posts examinationId as a select_kaoshi_paper EventBus event; on
 * failure it reports the response.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

internal class ChangeKaoShiPaperV2Coroutine(val viewModel: KaoShiViewModel, val params: HashMap<String, String>, val examinationId: String) {

    suspend operator fun invoke() {
        val respEntity = viewModel.kaoShiRepository.changeKaoShiPaperV2(params)
        if (respEntity.isSuccess) {
            ToastUtil.showToastShort("操作成功")
            EventBus.getDefault().post(EventEntity("select_kaoshi_paper", this.examinationId))
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            // The error keeps the changeKaoShiPaper tag, so observers cannot tell it apart from a
            // failure of the first version.
            viewModel.errorLiveData.value = LiveDataErrorBean("changeKaoShiPaper", respEntity)
        }
    }

}

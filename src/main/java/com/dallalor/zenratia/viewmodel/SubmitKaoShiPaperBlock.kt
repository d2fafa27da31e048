/*
 * Submits the whole paper. On success it publishes the response to finishPaperLiveData and
 * broadcasts a kaoshi_finish_paper event carrying cardID; on failure it shows the response message
 * and posts a submitKaoShiPaper error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

internal class SubmitKaoShiPaperBlock(
    private val viewModel: KaoShiViewModel,
    private val params: HashMap<String, String>,
    private val cardID: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val entity = viewModel.kaoShiRepository.submitKaoShiPaper(params)
        if (entity.isSuccess()) {
            // Answer submission also writes to finishPaperLiveData, so observers of it cannot tell
            // from the LiveData alone which call ended the paper.
            viewModel.finishPaperLiveData.value = entity
            EventBus.getDefault().post(EventEntity("kaoshi_finish_paper", cardID))
        } else {
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value = LiveDataErrorBean("submitKaoShiPaper", entity)
        }
    }
}

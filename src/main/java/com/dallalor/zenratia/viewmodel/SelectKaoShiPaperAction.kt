/*
 * Sends a paper selection request and branches on isSuccess. On success it shows a toast and posts
 * a "select_kaoshi_paper" event carrying examinationID on the default EventBus. On failure it
 * shows the response message and code and posts a tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.ReqSelectPaperBean
import com.dallalor.zenratia.util.AppUtil

import org.greenrobot.eventbus.EventBus

/**
 * @param viewModel KaoShiViewModel
 * @param reqBean ReqSelectPaperBean
 * @param examinationID String
 */
internal class SelectKaoShiPaperAction(
    private val viewModel: KaoShiViewModel,
    private val reqBean: ReqSelectPaperBean,
    private val examinationID: String
) {
    suspend operator fun invoke() {
        // Thrown exceptions are not caught here and go to the caller.
        val baseResp = viewModel.kaoShiRepository.selectKaoShiPaper(reqBean)
        when {
            baseResp.isSuccess -> {
                ToastUtil.showToastShort("操作成功")
                // Subscribers receive only examinationID and none of the fields of reqBean.
                EventBus.getDefault().post(EventEntity("select_kaoshi_paper", examinationID))
            }
            else -> {
                AppUtil.showRespMsgAndCode(baseResp)
                // The error carries the whole response, under the same tag that
                // SelectKaoShiPaperErrorHandler uses for thrown failures.
                viewModel.errorLiveData.value = LiveDataErrorBean("selectKaoShiPaper", baseResp)
            }
        }
    }
}

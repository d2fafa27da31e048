/*
 * Loads the bank type list for a province and publishes the data as returned, with no check for
 * empty data. A failed response shows its message and code, then posts an error tagged
 * "getEBankType".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

//具体要执行的 suspend 代码块
internal class GetEBankTypeBlock(
    private val viewModel: EBankViewModel,
    private val provinceID: String
) {
    suspend operator fun invoke() {
        val respArrDataEntity = viewModel.eBankRepository.getEBankType(provinceID)
        if (respArrDataEntity.isSuccess) {
            try {
                viewModel.eBankTypeListLiveData.value = respArrDataEntity.data
            } catch (t: Exception) {
                viewModel.processRuntimeException(t)
            }
        } else {
            AppUtil.showRespMsgAndCode(respArrDataEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getEBankType", respArrDataEntity)
        }
    }
}

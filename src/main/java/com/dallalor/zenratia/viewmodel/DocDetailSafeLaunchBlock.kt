/*
 * Configures a CoroutineCallback to load one document's detail. When invoked, it registers a block
 * that builds the request map, calls getDocDetail and publishes the data to docDetailLiveData. It
 * also registers an error callback for thrown errors. Both failure paths post to errorLiveData
 * under the tag getDocDetail, so observers see one key for this request.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

internal class DocDetailSafeLaunchBlock(
    private val id: String,
    private val viewModel: StudyViewModel
) : (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        safeLaunch.setBlock {
            val map = NetPkgUtil.generateMap().apply {
                put("ID", id)
                // Logged-in users also send their customer id
                if (loginState) {
                    put("customerID", SharePreferencesUtil.getString("customerID"))
                }
            }
            val baseEntity = viewModel.studyRepository.getDocDetail(map)
            if (baseEntity.isSuccess()) {
                try {
                    viewModel.docDetailLiveData.value = baseEntity.data
                } catch (e: Exception) {
                    viewModel.processRuntimeException(e)
                }
            } else {
                // Unlike the other loaders, an unsuccessful response shows only its message, as a
                // short toast.
                ToastUtil.showToastShort(baseEntity.message)
                viewModel.errorLiveData.value = LiveDataErrorBean("getDocDetail", baseEntity)
            }
        }
        // Receives a throwable, which is shown through AppUtil.showNetReqErrorToast rather than
        // the view model's showErrorToast.
        safeLaunch.setOnError {
            AppUtil.showNetReqErrorToast(it)
            viewModel.errorLiveData.value = LiveDataErrorBean("getDocDetail", it)
        }
    }
}

/*
 * Requests an upload signature from the repository and publishes it to aliossSignLiveData, or
 * reports the failure through a toast and an errorLiveData entry tagged getAliossSignature. The
 * request map is built once in invoke, before the block is registered, so its folder reflects the
 * day invoke ran.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

import java.text.SimpleDateFormat
import java.util.Date

internal class AliossSignatureCallback(
    private val service: String?, private val viewModel: ProductsViewModel
) : (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        val builder = NetPkgUtil.generateMap()
        builder["isCallBack"] = "1"
        builder["type"] = "documentAttach"
        val formatDate: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")
        val todayStr: String = formatDate.format(Date())
        // The yyyyMMdd string is split after its sixth character into a yyyyMM part and a dd part,
        // which are joined with a slash.
        val month: String = todayStr.substring(0, 6)
        val day: String = todayStr.substring(6)
        val date: String = month + "/" + day
        // A null or empty service leaves out that path segment.
        builder["folder"] = if (service.isNullOrEmpty()) {
            "android/$date"
        } else {
            "android/$service/$date"
        }
        safeLaunch.setBlock {
            val baseEntity = viewModel.repository.getAliossSignature(builder)
            if (baseEntity.isSuccess) {
                viewModel.aliossSignLiveData.setValue(baseEntity.data)
            } else {
                ToastUtil.showToastShort(baseEntity.message)
                viewModel.errorLiveData.value =
                    LiveDataErrorBean("getAliossSignature", baseEntity)
            }
        }
        safeLaunch.setOnError { e: Throwable ->
            ToastUtil.showToastShort("获取上传签名失败")
            viewModel.errorLiveData.value =
                LiveDataErrorBean("getAliossSignature", e)
        }
    }

}

/*
 * Adds a video to the user's collection by sending targetID, type and prodSpecsDetailID. It toasts
 * a fixed text on success or the server message otherwise. Thrown errors go to the shared
 * network-error toast.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.util.AppUtil

suspend fun collectPolyvVideo(
    contentID: String,
    prodSpecsDetailID: String
) {
    try {
        val params = NetPkgUtil.generateMap()
        params["targetID"] = contentID
        // Type is sent as the string "2", while removal uses the number 2.
        params["type"] = "2"
        params["prodSpecsDetailID"] = prodSpecsDetailID
        val entity = UserRepository.instance.collect(params)
        entity.apply {
            if (isSuccess()) ToastUtil.showToastShort("收藏成功")
            else ToastUtil.showToastShort(message)
        }
    } catch (e: Throwable) {
        AppUtil.showNetReqErrorUIToast(e)
    }
}

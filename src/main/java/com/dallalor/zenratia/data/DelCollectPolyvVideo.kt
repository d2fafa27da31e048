/*
 * Removes one video from the user's collection with a type-2 bean. It toasts success or the server
 * message, and thrown errors show the network-error toast.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.entity.req.ReqDelCollectBean
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.util.AppUtil

suspend fun delCollectPolyvVideo(
    contentID: String
) {
    try {
        val bean = ReqDelCollectBean()
        // A fresh list is assigned before adding, so the request carries exactly this one ID.
        bean.targetID = ArrayList()
        bean.targetID.add(contentID)
        bean.type = 2
        val entity = UserRepository.instance.delCollect(bean)
        entity.apply {
            if (isSuccess()) ToastUtil.showToastShort("已取消收藏")
            else ToastUtil.showToastShort(message)
        }
    } catch (e: Throwable) {
        AppUtil.showNetReqErrorUIToast(e)
    }
}

/*
 * Deletes collected content through the repository and reports the outcome through LiveData and a
 * short toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqDelCollectsBean

suspend fun ProductViewModel.delCollectProContentsRequest(bean: ReqDelCollectsBean, collectIDs: ArrayList<String>) {
    val data = repository.delCollectProContents(bean)
    if (data.isSuccess) {
        // Observers receive the caller's IDs rather than anything from the response.
        delCollectProContentsLiveData.value = collectIDs
        ToastUtil.showToastShort("取消收藏成功")
    } else {
        ToastUtil.showToastShort(data.msg)
        errorLiveData.value = data
    }
}

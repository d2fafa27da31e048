/*
 * Deletes several collected products using the request bean, then toasts the result and updates
 * delCollectProductsLiveData or errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqDelCollectsBean

suspend fun ProductViewModel.delCollectProductsRequest(bean: ReqDelCollectsBean, collectIDs: ArrayList<String>) {
    val data = repository.delCollectProducts(bean)
    if (data.isSuccess) {
        // Observers get the IDs that were passed in, not data from the response.
        delCollectProductsLiveData.value = collectIDs
        ToastUtil.showToastShort("取消收藏成功")
    } else {
        ToastUtil.showToastShort(data.msg)
        errorLiveData.value = data
    }
}

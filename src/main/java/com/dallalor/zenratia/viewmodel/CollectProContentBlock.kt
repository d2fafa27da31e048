/*
 * Sends either a collect or an uncollect request for the same params, picked by isDel. On success
 * it updates the matching LiveData and then broadcasts an EventBus event carrying the params. On
 * failure it toasts the message and reports an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil

import org.greenrobot.eventbus.EventBus

internal class CollectProContentBlock(
    private val isDel: Boolean,
    private val model: ProductViewModel,
    private val params: HashMap<String, String>
) :
    suspend () -> Unit {
    override suspend fun invoke() {
        // When isDel is false the content is collected; when it is true the collection is deleted,
        // and both calls take the same params.
        val data = if (!isDel) {
            model.repository.collectProContent(params)
        } else {
            model.repository.delCollectProContent(params)
        }
        if (data.isSuccess) {
            if (isDel) {
                model.delCollectProContentLiveData.value = data.data
                // The LiveData is set before the event is posted, so this model's observers are
                // updated first. Other listeners receive the same params map that was sent to the
                // repository.
                EventBus.getDefault().post(EventEntity("del_collect_pro_content", params))
            } else {
                model.collectProContentLiveData.value = data.data
                EventBus.getDefault().post(EventEntity("collect_pro_content", params))
            }
        } else {
            ToastUtil.showToastShort(data.msg)
            // Both branches use the same tag, so an observer cannot tell whether a collect or an
            // uncollect failed.
            model.errorLiveData.value = "collectProContent"
        }
    }
}

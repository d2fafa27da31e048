/*
 * Runs the one-to-one time check through the repository. On success it posts the whole response
 * object to checkOneToOneLiveData. Otherwise it posts a fixed tag to errorLiveData and toasts the
 * server message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

internal class CheckTimeInOneToOneBlock(
    private val model: ProductViewModel,
    private val params: HashMap<String, String>
) :
    suspend () -> Unit {
    override suspend fun invoke() {
        val data = model.repository.checkTimeInOneToOne(params)
        if (data.isSuccess) {
            // Assigning value uses LiveData.setValue, which has to run on the main thread, so this
            // block must be launched on a main-thread dispatcher.
            model.checkOneToOneLiveData.value = data
        } else {
            model.errorLiveData.value = "checkTimeInOneToOne"
            ToastUtil.showToastShort(data.msg)
        }

    }
}

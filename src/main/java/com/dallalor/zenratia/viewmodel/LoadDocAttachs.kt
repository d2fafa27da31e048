/*
 * Loads document attachments and publishes their data only when successful.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun loadDocAttachs(viewModel: ProductViewModel, params: HashMap<String, String>) {
    val attachs = viewModel.repository.getDocAttachs(params)
    // Failures post nothing, so observers keep their previous value.
    if (attachs.isSuccess()) {
        viewModel.docAttatchsLiveData.value = attachs.data
    }
}

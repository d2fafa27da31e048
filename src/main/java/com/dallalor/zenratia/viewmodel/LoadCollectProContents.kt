/*
 * Requests collected pro contents and assigns the full repository response to
 * collectProContentsLiveData.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun loadCollectProContents(viewModel: ProductViewModel, params: HashMap<String, String>) {
    viewModel.collectProContentsLiveData.value = viewModel.repository.getCollectProContents(params)
}

package com.dallalor.zenratia.viewmodel

import java.util.HashMap

/**
 * The paged response is published whole, with no status check.
 */
internal suspend fun loadGroupbuys(viewModel: ProductViewModel, params: HashMap<String, String>) {
    val pagedList = viewModel.repository.getGroupbuys(params)
    viewModel.groupBuysLiveData.value = pagedList
}

/*
 * Suspends for group buys and sets groupBuysLiveData to the whole response.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun loadGroupbuys(viewModel: ProductViewModel, params: HashMap<String, String>) {
    viewModel.groupBuysLiveData.value = viewModel.repository.getGroupbuys(params)
}

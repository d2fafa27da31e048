/*
 * Suspends for collected products and stores the repository's whole response in
 * collectProductListLiveData.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun loadCollectProducts(viewModel: ProductViewModel, params: HashMap<String, String>) {
    viewModel.collectProductListLiveData.value = viewModel.repository.getCollectProducts(params)
}

/*
 * Suspends on the repository's appraise-list call and publishes the entire response object to
 * appraiseListLiveData.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun loadAppraiseList(viewModel: ProductViewModel, params: HashMap<String, String>) {
    viewModel.appraiseListLiveData.value = viewModel.repository.getAppraiseList(params)
}

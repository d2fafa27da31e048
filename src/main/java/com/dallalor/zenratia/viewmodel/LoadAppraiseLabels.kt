/*
 * Suspends on the repository's appraise-label request, then stores only the response's data part
 * in appraiseLabelsLiveData.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun loadAppraiseLabels(viewModel: ProductViewModel, params: HashMap<String, String>) {
    val labelsData = viewModel.repository.getAppraiseLabels(params)
    viewModel.appraiseLabelsLiveData.value = labelsData.data
}

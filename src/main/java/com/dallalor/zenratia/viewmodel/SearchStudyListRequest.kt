/*
 * Fetches the study list for params and sets searchStudysLiveData, a setValue that must run on the
 * main thread.
 */
package com.dallalor.zenratia.viewmodel

internal suspend fun ProductViewModel.searchStudyListRequest(params: HashMap<String, String>) {
    searchStudysLiveData.value = repository.getStudyList(params)
}

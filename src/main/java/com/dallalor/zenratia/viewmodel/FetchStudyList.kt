package com.dallalor.zenratia.viewmodel

suspend fun ProductViewModel.fetchStudyList(params: HashMap<String, String>) {
    val r = repository.getStudyList(params)
    // The whole response goes out even on failure, so observers must check success.
    studyListLiveData.value = r
}

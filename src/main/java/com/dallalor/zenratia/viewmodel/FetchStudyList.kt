/*
 * Loads the study list and posts the repository's result as is, without a success check.
 */
package com.dallalor.zenratia.viewmodel

suspend fun ProductViewModel.fetchStudyList(params: HashMap<String, String>) {
    studyListLiveData.value = repository.getStudyList(params)
}

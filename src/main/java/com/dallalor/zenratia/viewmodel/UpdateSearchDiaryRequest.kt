/*
 * Sends params to update the search diary and discards whatever the repository returns.
 */
package com.dallalor.zenratia.viewmodel

internal suspend fun ProductViewModel.updateSearchDiaryRequest(params: HashMap<String, String>) {
    repository.updateSearchDiary(params)
}

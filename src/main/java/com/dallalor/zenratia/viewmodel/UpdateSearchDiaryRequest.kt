package com.dallalor.zenratia.viewmodel

private suspend fun ProductViewModel.updateSearchDiaryRequest(params: HashMap<String, String>) {
    // The result is dropped; nothing is published to observers on success.
    repository.updateSearchDiary(params)
}

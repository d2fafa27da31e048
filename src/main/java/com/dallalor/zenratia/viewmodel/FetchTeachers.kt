package com.dallalor.zenratia.viewmodel

suspend fun ProductViewModel.fetchTeachers(params: HashMap<String, String>) {
    val r = repository.getTeachers(params)
    // The response is posted unchecked, so failures reach observers as data.
    teachersLiveData.value = r
}

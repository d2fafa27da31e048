/*
 * Loads teachers and posts the repository's result as is, success or not.
 */
package com.dallalor.zenratia.viewmodel

suspend fun ProductViewModel.fetchTeachers(params: HashMap<String, String>) {
    teachersLiveData.value = repository.getTeachers(params)
}

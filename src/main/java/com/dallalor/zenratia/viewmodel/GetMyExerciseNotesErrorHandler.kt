package com.dallalor.zenratia.viewmodel

//忽略错误
internal fun PaperViewModel.handleGetMyExerciseNotesError(it: Throwable) {
}

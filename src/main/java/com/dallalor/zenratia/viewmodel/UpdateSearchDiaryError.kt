package com.dallalor.zenratia.viewmodel

// Failures of the search diary update are ignored.
internal object UpdateSearchDiaryError : (Throwable) -> Unit {
    /**
     * The empty body sets neither errorLiveData nor a toast, so the screen shows nothing.
     */
    override fun invoke(throwable: Throwable) {
    }
}

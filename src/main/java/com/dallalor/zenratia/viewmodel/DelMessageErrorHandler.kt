package com.dallalor.zenratia.viewmodel

private object DelMessageErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}

/*
 * Handles message-deletion errors by ignoring them, with no toast and no LiveData update.
 */
package com.dallalor.zenratia.viewmodel

internal object DelMessageErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}

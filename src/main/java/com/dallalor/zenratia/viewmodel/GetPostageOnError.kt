/*
 * Ignores every throwable, so a failed postage request leaves the view model unchanged.
 */
package com.dallalor.zenratia.viewmodel

object GetPostageOnError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // no op
    }

}

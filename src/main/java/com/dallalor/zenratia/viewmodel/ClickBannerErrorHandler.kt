package com.dallalor.zenratia.viewmodel

/**
 * Swallows every throwable, so this handler shows nothing to the user.
 */
internal object ClickBannerErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Failures of the banner click report are ignored.
    }
}

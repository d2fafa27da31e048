package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.PublicRepository

/**
 * Returns nothing, so a failed report never reaches the caller.
 */
suspend fun clickNotification(
    params: Map<String, String>
) {
    try {
        PublicRepository.instance.clickNotification(params)
    } catch (e: Throwable) {
        // click reporting is best-effort; failures are ignored
    }
}

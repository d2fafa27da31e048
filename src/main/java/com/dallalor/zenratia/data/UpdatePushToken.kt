/*
 * Passes the given map to the public repository's push-token update and discards any thrown error,
 * so callers continue normally.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.PublicRepository

import java.util.HashMap

suspend fun updatePushToken(map: HashMap<String, String>) {
    try {
        PublicRepository.instance.updatePushToken(map)
    } catch (throwable: Throwable) {
        // Failures are ignored silently.
    }
}

/*
 * Reports a theme click to the products repository and swallows every error.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository

suspend fun clickTheme(
    ID: String?
) {
    try {
        val map = NetPkgUtil.generateMap()
        // A null ID throws here and the throw is swallowed, so no request is sent.
        map["ID"] = ID!!
        ProductsRepository.instance.clickTheme(map)
    } catch (e: Throwable) {
        // click reporting is best-effort; failures are ignored
    }
}

/*
 * Reports a popup click by adding popupID to the base request map, and ignores any thrown error.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository

suspend fun clickPopupMessage(
    popupID: String
) {
    try {
        val map = NetPkgUtil.generateMap()
        map["popupID"] = popupID
        ProductsRepository.instance.clickPopupMessage(map)
    } catch (e: Throwable) {
        // click reporting is best-effort; failures are ignored
    }
}

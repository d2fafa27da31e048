/*
 * Marks a popup as read by sending its id under the "popupID" key of a map built by
 * NetPkgUtil.generateMap.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository

suspend fun readPopupMessage(popupId: String){
    try {
        val params = NetPkgUtil.generateMap()
        params["popupID"] = popupId
        ProductsRepository.getInstance().readPopupMessage(params)
    }catch (_:Throwable){

    }
}

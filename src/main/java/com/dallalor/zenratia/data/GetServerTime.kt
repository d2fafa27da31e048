/*
 * Requests the server time through ProductsRepository and ignores any failure.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.ProductsRepository

suspend fun getServerTime(){
    try {
        ProductsRepository.getInstance().getServerTime()
    }catch (_:Throwable){

    }

}

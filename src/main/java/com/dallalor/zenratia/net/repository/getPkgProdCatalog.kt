/*
 * Suspending wrapper that calls productService.getPkgProdCatalog on the IO dispatcher and returns
 * its response.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The payload is typed Any, so callers must check or cast it before use.
 */
suspend fun getPkgProdCatalog(params: Map<String, String>):ResponseData<Any> {
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getPkgProdCatalog(params)
    }
}

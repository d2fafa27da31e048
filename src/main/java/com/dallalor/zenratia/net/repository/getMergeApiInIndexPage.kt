/*
 * Suspending wrapper that loads an IndexPageBean response from
 * productService.getMergeApiInIndexPage on the IO dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.IndexPageBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getMergeApiInIndexPage(params: Map<String, String>):ResponseData<IndexPageBean> {
    // withContext suspends until the call completes, returning its result or rethrowing its
    // exception to the caller.
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getMergeApiInIndexPage(params)
    }
}

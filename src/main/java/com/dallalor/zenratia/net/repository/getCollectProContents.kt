/*
 * Suspending wrapper that fetches a paged list of ProContentBean from
 * productService.getCollectProContents on the IO dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ProContentBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getCollectProContents(params:Map<String,String>):ResponsePageList<ProContentBean>{
    // The params map goes through unchanged, and any exception from the call propagates to the
    // caller.
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getCollectProContents(params)
    }
}

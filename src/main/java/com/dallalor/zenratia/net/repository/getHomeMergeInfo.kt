/*
 * Suspending wrapper that loads a single HomeMergeBean response from
 * productService.getHomeMergeInfo on the IO dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.HomeMergeBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getHomeMergeInfo(params:Map<String,String>):ResponseData<HomeMergeBean>{
    // The response is returned as received, so callers must inspect the ResponseData wrapper
    // themselves.
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getHomeMergeInfo(params)
    }
}

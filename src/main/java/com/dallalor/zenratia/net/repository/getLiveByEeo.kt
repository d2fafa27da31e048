/*
 * Suspending wrapper that loads a LiveInfoBean response from productService.getLiveByEeo on the IO
 * dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.LiveInfoBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getLiveByEeo(params:Map<String,String>):ResponseData<LiveInfoBean>{
    // Exceptions thrown by the service call are not caught here and reach the caller.
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getLiveByEeo(params)
    }
}

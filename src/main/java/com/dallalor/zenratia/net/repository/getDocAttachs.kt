/*
 * Suspending wrapper that loads a ResponseArrData of DocAttachBean from
 * productService.getDocAttachs on the IO dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.DocAttachBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getDocAttachs(params:Map<String,String>):ResponseArrData<DocAttachBean>{
    // No keys are added to params, and failures propagate to the caller uncaught.
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getDocAttachs(params)
    }
}

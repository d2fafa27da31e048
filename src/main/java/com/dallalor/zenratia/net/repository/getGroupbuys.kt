/*
 * Suspending wrapper that fetches a paged list of GroupBuyDataBean from
 * productService.getGroupbuys on the IO dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.GroupBuyDataBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getGroupbuys(params:Map<String,String>):ResponsePageList<GroupBuyDataBean>{
    // The caller resumes on its own dispatcher once this block returns the service response.
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getGroupbuys(params)
    }
}

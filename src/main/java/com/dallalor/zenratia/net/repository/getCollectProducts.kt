/*
 * Suspending wrapper that fetches a paged list of ProductIntroBean from
 * productService.getCollectProducts, running on the IO dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ProductIntroBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getCollectProducts(params:Map<String,String>):ResponsePageList<ProductIntroBean>{
    // withContext suspends the caller until the request returns, then hands back its result
    // without changing it.
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getCollectProducts(params)
    }
}

/*
 * Suspending wrapper that fetches a paged ProdLiveBean list from productService.getLives on the IO
 * dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ProdLiveBean
import com.dallalor.zenratia.bean.RequestProductBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Unlike the map-based wrappers beside it, this takes a RequestProductBean and passes it to the
 * service unchanged.
 */
suspend fun getLives(bean: RequestProductBean):ResponsePageList<ProdLiveBean>{
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getLives(bean)
    }
}

/*
 * Suspending wrapper that fetches a ResponseArrData of ProductFilterBean from
 * productService.getProdFilter on the IO dispatcher.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ProductFilterBean
import com.dallalor.zenratia.bean.RequestProductBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes a RequestProductBean rather than a params map and forwards it to the service unchanged;
 * any failure propagates to the caller.
 */
suspend fun getProdFilter(bean: RequestProductBean):ResponseArrData<ProductFilterBean> {
    return withContext(Dispatchers.IO) {
        RetrofitManager.productService.getProdFilter(bean)
    }
}

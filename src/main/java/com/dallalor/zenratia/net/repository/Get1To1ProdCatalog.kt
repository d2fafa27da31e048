/*
 * Suspending pass-through: the parameter map goes to productService.get1To1ProdCatalog, and its
 * ResponseArrData of OneToOneGroupBean items comes back unchanged.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.OneToOneGroupBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.RetrofitManager

/**
 * 1v1 获取商品目录
 */
suspend fun get1To1ProdCatalog(
    params: Map<String, String>
): ResponseArrData<OneToOneGroupBean> {
    return RetrofitManager.productService.get1To1ProdCatalog(params)
}

/*
 * Forwards the parameter map to productService.getBanners and returns its ResponseArrData of
 * BannerBean unchanged, with no error handling.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.BannerBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.RetrofitManager

/**
 * 获取轮播图列表
 */
suspend fun getBanners(
    params: Map<String, String>
): ResponseArrData<BannerBean> {
    return RetrofitManager.productService.getBanners(params)
}

/*
 * Forwards the parameter map to productService.getAppraiseDetail and returns the ResponseData
 * holding one AppraiseBean, without checking or catching anything.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun getAppraiseDetail(
    params: Map<String, String>
): ResponseData<AppraiseBean> {
    return RetrofitManager.productService.getAppraiseDetail(params)
}

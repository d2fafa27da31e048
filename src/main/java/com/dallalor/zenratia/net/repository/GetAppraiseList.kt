/*
 * Forwards the map to productService.getAppraiseList and returns AppraiseRespData directly, not a
 * ResponseData or ResponseArrData wrapper.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.AppraiseRespData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun getAppraiseList(
    params: Map<String, String>
): AppraiseRespData {
    return RetrofitManager.productService.getAppraiseList(params)
}

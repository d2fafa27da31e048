/*
 * Hands the string map to productService.delCollectProduct unchanged and returns its untyped
 * response.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun delCollectProduct(
    params: Map<String, String>
): ResponseData<Any> {
    return RetrofitManager.productService.delCollectProduct(params)
}

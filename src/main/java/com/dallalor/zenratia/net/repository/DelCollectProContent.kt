/*
 * Hands the string map to productService.delCollectProContent unchanged and returns its untyped
 * ResponseData as is.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun delCollectProContent(
    params: Map<String, String>
): ResponseData<Any> {
    return RetrofitManager.productService.delCollectProContent(params)
}

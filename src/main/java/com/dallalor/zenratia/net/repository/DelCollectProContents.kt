/*
 * Sends a ReqDelCollectsBean to productService.delCollectProContents; with no try/catch here, any
 * failure from the call reaches the caller.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ReqDelCollectsBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun delCollectProContents(
    bean: ReqDelCollectsBean
): ResponseData<Any> {
    return RetrofitManager.productService.delCollectProContents(bean)
}

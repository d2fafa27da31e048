/*
 * Passes a ReqDelCollectsBean to productService.delCollectProducts and returns the untyped
 * response; thrown errors propagate to the caller.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ReqDelCollectsBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun delCollectProducts(
    bean: ReqDelCollectsBean
): ResponseData<Any> {
    return RetrofitManager.productService.delCollectProducts(bean)
}

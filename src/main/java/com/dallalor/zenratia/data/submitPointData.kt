/*
 * Submits point data after a two-second wait, ignoring any failure.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.entity.req.ReqPointData
import com.dallalor.zenratia.net.repository.ProductsRepository

import kotlinx.coroutines.delay

/**
 * 延时2秒后提交点题数据
 */
suspend fun submitPointData(data: ReqPointData) {
    try {
        // A cancellation during this wait throws CancellationException, which the catch below also
        // absorbs.
        delay(2000)
        ProductsRepository.instance.submitPointData(data)
    } catch (e: Throwable) {
    }
}

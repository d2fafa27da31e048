/*
 * Sends location parameters to the server, ignoring both the response and any thrown exception.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.ProductsRepository

import java.util.HashMap

/**
 * 提交位置信息
 */
suspend fun submitLocation(params: HashMap<String, String>) {
    try {
        ProductsRepository.instance.submitLocation(params)
    } catch (e: Throwable) {
    }
}

/*
 * Fetches integral product detail for a product and spec ID through the repository's products
 * service, choosing the request form by a flag.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.IntegralProdDetailEntity

suspend fun fetchIntegralProdDetail(
    productsRepository: ProductsRepository,
    isPost: Boolean,
    prodId: String,
    specID: String
): BaseEntity<IntegralProdDetailEntity> {
    // True selects the POST call and false selects the GET call.
    return if (isPost) {
        productsRepository.productsService
            .postIntegralProdDetail(prodId, specID)
    } else {
        productsRepository.productsService
            .getIntegralProdDetail(prodId, specID)
    }
}

/*
 * Fetches product detail through the repository's products service, where isPost picks the POST
 * call over the GET call; both IDs pass through unchanged.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ProdDetailEntity

suspend fun fetchProdDetail(
    productsRepository: ProductsRepository,
    isPost: Boolean,
    prodID: String,
    specID: String
): BaseEntity<ProdDetailEntity> {
    return if (isPost) {
        productsRepository.productsService
            .postProdDetail(prodID, specID)
    } else {
        productsRepository.productsService
            .getProdDetail(prodID, specID)
    }
}

/*
 * Fills a CoroutineCallback with ProductsBlock as its block and ProductsOnError as its failure
 * handler. Nothing is run here.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.RequestProductBean
import com.dallalor.zenratia.net.CoroutineCallback

fun ProductViewModel.ProductsSafeLaunch(safeLaunch: CoroutineCallback, bean: RequestProductBean){
    safeLaunch.block = { ProductsBlock(bean) }

    safeLaunch.onError = { ProductsOnError(it) }

}

/*
 * Forwards the parameter map to productService.getCollectExercises and returns its ResponseArrData
 * of PaperGroupBean unchanged; exceptions reach the caller.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.PaperGroupBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun getCollectExercises(
    params: Map<String, String>
): ResponseArrData<PaperGroupBean> {
    return RetrofitManager.productService.getCollectExercises(params)
}

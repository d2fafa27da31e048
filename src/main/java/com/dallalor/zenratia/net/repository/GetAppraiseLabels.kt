/*
 * Forwards the parameter map to productService.getAppraiseLabels and returns its ResponseArrData
 * of AppraiseLabelBean items untouched; call failures propagate.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.AppraiseLabelBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.RetrofitManager

suspend fun getAppraiseLabels(
    params: Map<String, String>
): ResponseArrData<AppraiseLabelBean> {
    return RetrofitManager.productService.getAppraiseLabels(params)
}

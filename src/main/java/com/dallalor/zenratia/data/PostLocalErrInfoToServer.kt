/*
 * Sends a locally collected error report to the server through PublicRepository; a failure is only
 * written to the debug log and is never rethrown.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.entity.req.ReqErrInfoBean
import com.dallalor.zenratia.net.repository.PublicRepository

suspend fun postLocalErrInfoToServer(
     params: ReqErrInfoBean
    ){
        try {
            val baseEntity = PublicRepository.getInstance().postErrorInfoToServer(params)
            if (baseEntity.isSuccess){

            }
        }catch(ex: Throwable){
            LogUtil.writeDebug("日志回传报错:$ex")
        }
}

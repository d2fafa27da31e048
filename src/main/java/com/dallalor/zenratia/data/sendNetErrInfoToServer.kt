/*
 * Posts a network-error report to the server from a coroutine, logging its JSON form first and
 * swallowing any failure.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.entity.req.ReqErrInfoBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.PublicRepository

//上传网络接口错误日志
suspend fun sendNetErrInfoToServer(params: ReqErrInfoBean) {
    try {
        LogUtil.writeDebug("提交的数据:${NetPkgUtil.gson.toJson(params)}")
        PublicRepository.instance.postErrorInfoToServer(params).isSuccess()
    } catch (e: Throwable) {
        // Catching Throwable keeps a failed upload from reaching the caller.
        LogUtil.writeDebug("日志回传报错:$e")
    }
}

/*
 * Declares a single Retrofit POST that sends a ReqBean body to an app completion path and parses
 * the reply directly as RespBean.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.entity.ai.ReqBean
import com.dallalor.zenratia.entity.ai.RespBean

import retrofit2.http.Body
import retrofit2.http.POST

interface QWenService {

    /**
     * 通义千问 应用对话
     */
    @POST("api/v1/apps/YOUR_APP_ID/completion")
    suspend fun sendMessage(@Body reqBean:ReqBean):RespBean
}

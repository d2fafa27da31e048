/*
 * Retrofit calls that return raw response text; four of the five take a full address per call
 * through @Url, and only the version lookup uses a path relative to the base URL.
 */
package com.dallalor.zenratia.net.service

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface CheckNetService {
    @GET
    suspend fun reqBaiDu(@Url url: String): String

    @POST
    suspend fun internalLogin(@Url url: String, @Body params: RequestBody): String?

    @POST
    suspend fun reqUserProds(@Url url: String, @Body params: RequestBody): String?

    @GET
    suspend fun reqUserInfo(@Url url: String): String?

    //查询最新版本号
    @GET("client/operate/version/getUpdateNews")
    suspend fun reqNewVersion(): String?
}

/*
 * Declares Retrofit endpoints whose results are plain Strings instead of wrapper types. They take
 * ready-built RequestBody objects, so the caller controls the JSON encoding.
 */
package com.dallalor.zenratia.net.service

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ScalarsService {
    @POST("api/StudyPaper/getPaper")
    suspend fun getPaper(@Body params: RequestBody): String

    @POST("/api/Product/getProductLists")
    suspend fun getPkgProdCatalog(@Body params: RequestBody): String

    @POST("api/Studypaper/recordViewAnalysis")
    suspend fun recordPaperAnalysis(@Body params: RequestBody): String

    @GET()
    suspend fun getQQServiceCode(@Url url: String, @QueryMap map: Map<String, String>): String
}

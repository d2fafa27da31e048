/*
 * Wraps the calls of RetrofitScalarsManager.scalarsService in suspend functions that run on
 * Dispatchers.IO and return the reply as a String. Map arguments become a JSON request body
 * through org.json, and the bean argument is serialized with the shared Gson. The query-string
 * call passes its map through unchanged. Any failure from a service call is rethrown to the caller
 * by withContext. One instance is shared through the companion object.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ReqPaperRecordFlowBean
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.RetrofitScalarsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ScalarsRepository {
    /**
     * An empty map yields the body {}, and values are written by JSONObject's own conversion.
     */
    private fun parseBody(params: Map<String, Any>): RequestBody {
        val body = JSONObject(params).toString().toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
        return body
    }
    /**
     * Uses RetrofitManager.gson, so the bean's field names follow that Gson setup rather than
     * org.json.
     */
    private fun parseData(obj: Any): RequestBody{
        val body = RetrofitManager.gson.toJson(obj)
        return body.toString().toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
    }

    companion object {
        val instance: ScalarsRepository = ScalarsRepository()
        /**
         * The instance property's getter already compiles to getInstance on the JVM, so this
         * function is renamed to avoid a clashing signature.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    public suspend fun getPaper(params: Map<String, String>): String {
        return withContext(Dispatchers.IO) {
            val result = RetrofitScalarsManager.scalarsService.getPaper(parseBody(params))
            result
        }
    }

    public suspend fun getPkgProdCatalog(params: Map<String, String>): String {
        return withContext(Dispatchers.IO) {
            val result = RetrofitScalarsManager.scalarsService.getPkgProdCatalog(parseBody(params))
            result
        }
    }

    public suspend fun recordPaperAnalysis(params: ReqPaperRecordFlowBean): String {
        return withContext(Dispatchers.IO) {
            val result = RetrofitScalarsManager.scalarsService.recordPaperAnalysis(parseData(params))
            result
        }
    }

    public suspend fun getQQServiceCode(params: Map<String, String>): String {
        return withContext(Dispatchers.IO) {
            RetrofitScalarsManager.scalarsService.getQQServiceCode("https://www.service-portal.example/qq", params)
        }
    }
}

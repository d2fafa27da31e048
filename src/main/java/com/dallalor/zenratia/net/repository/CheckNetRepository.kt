/*
 * Runs network checks as suspend calls on the IO dispatcher through one shared instance. The
 * checks are a version check, a reachability request to a public search site, and requests to the
 * business, home and passport servers. Each call returns whatever CheckNetManager.checkNetService
 * gives back. Request bodies are built by NetPkgUtil.createBody from fixed parameters.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.net.CheckNetManager
import com.dallalor.zenratia.net.NetPkgUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class CheckNetRepository {
    companion object {
        private val instance = CheckNetRepository()
        fun getInstance() = instance
    }

    /**
     * Builds a JSON request body with charset UTF-8 from a map, using org.json's JSONObject.
     */
    private fun parseBody(params: Map<String, Any>): RequestBody {
        val jsonString = JSONObject(params).toString()
        return jsonString.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
    }

    /**
     * Same as parseBody, but serializes any object with the shared Gson instance.
     */
    private fun parseData(obj: Any?): RequestBody {
        val jsonString = NetPkgUtil.gson.toJson(obj)
        return jsonString.toString().toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
    }

    /**
     * 检测更新
     */
    suspend fun reqNewVersion() = withContext(Dispatchers.IO) {
        CheckNetManager.checkNetService.reqNewVersion()
    }

    /**
     * 连接百度
     */
    suspend fun reqBaiDu() = withContext(Dispatchers.IO) {
        CheckNetManager.checkNetService.reqBaiDu("https://www.baidu.com")
    }

    /**
     * 连接业务服务器
     */
    suspend fun reqUserProds() = withContext(Dispatchers.IO) {
        // Fixed query for the first page of 20 items with every filter at 0. The JSON string is
        // passed to createBody as is, not built from a map.
        val params = "{\"groupType\":0,\"page\":1,\"prodStatus\":0,\"prodSubject\":\"0\",\"prodType\":\"0\",\"size\":20,\"studyStatus\":0}"
        val body = NetPkgUtil.createBody(params)
        CheckNetManager.checkNetService.reqUserProds("https://study-api.platform.example/client/userProd/list", body)
    }

    /**
     * 连接业务服务器
     */
    suspend fun reqUserInfo() = withContext(Dispatchers.IO) {
        CheckNetManager.checkNetService.reqUserInfo("https://home-api.platform.example/client/personal/personalNews")
    }

    /**
     * 内部登录
     */
    suspend fun internalLogin() = withContext(Dispatchers.IO) {
        // Login fields go into the map from NetPkgUtil.generateMap, which createBody then turns
        // into the request body.
        val params = NetPkgUtil.generateMap()
        params.put("username", "10000000000")
        params.put("password", "xxxxxxx")
        val body = NetPkgUtil.createBody(params)
        CheckNetManager.checkNetService.internalLogin("https://passport-api.platform.example/internalLogin", body)
    }
}

/*
 * Holds one shared instance that forwards chat requests to AiNetManager.qWenService, running each
 * call on the IO dispatcher so callers may suspend from the main thread.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.entity.ai.ReqBean
import com.dallalor.zenratia.net.AiNetManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiRepository {
    companion object {
        private val instance = AiRepository()
        fun getInstance() = instance
    }

    private val qWenService = AiNetManager.qWenService

    suspend fun sendMessage(params: ReqBean) = withContext(Dispatchers.IO) {
        qWenService.sendMessage(params)
    }
}

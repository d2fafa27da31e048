/*
 * Forwards homework requests to HomeWorkService, running each call on Dispatchers.IO so coroutine
 * callers on the main thread suspend instead of blocking. One shared instance holds the service,
 * taken from RetrofitHomeWorkManager when the repository is built. Each method passes its argument
 * through unchanged and returns the service's response as is. Exceptions from the service are
 * rethrown to the caller by withContext.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.HomeWorkGroupEntity
import com.dallalor.zenratia.entity.HomeworkSubmitInfo
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.entity.req.ReqExercisesWorkBean
import com.dallalor.zenratia.entity.req.ReqSubmitHomeworkAnswer
import com.dallalor.zenratia.net.RetrofitHomeWorkManager
import com.dallalor.zenratia.net.service.HomeWorkService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeWorkRepository {

    companion object {
        /**
         * Built once, when the companion is first used, so every caller shares one repository and
         * one service.
         */
        val instance: HomeWorkRepository = HomeWorkRepository()
        /**
         * Gives Java callers instanceOf(), since a Java-visible getInstance would clash with the
         * getter already generated for instance.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * Fetched once at construction; the repository holds no other state.
     */
    val homeWorkService: HomeWorkService = RetrofitHomeWorkManager.getHomeWorkService()

    suspend fun getHomeworkGroupDetail(id: String): BaseEntity<HomeWorkGroupEntity> =
        withContext(Dispatchers.IO) { homeWorkService.getHomeworkGroupDetail(id) }

    /**
     * The query map goes to the service as given; the result maps string keys to WorkStatusBean
     * values.
     */
    suspend fun getDayWorkStatus(map: Map<String, String>): BaseEntity<HashMap<String, WorkStatusBean>> =
        withContext(Dispatchers.IO) { homeWorkService.getDayWorkStatus(map) }

    suspend fun getHomeworkList(map: Map<String, String>): BaseEntity<PageDataEntity<HomeWorkDetailBean>> =
        withContext(Dispatchers.IO) { homeWorkService.getHomeworkList(map) }

    suspend fun getHomeworkSubmitDetail(id: String): BaseEntity<HomeworkSubmitInfo> =
        withContext(Dispatchers.IO) { homeWorkService.getHomeworkSubmitDetail(id) }

    /**
     * Submissions return RespMapEntity, not a BaseEntity wrapper like the read calls.
     */
    suspend fun submitHomeworkAnswer(bean: ReqSubmitHomeworkAnswer): RespMapEntity =
        withContext(Dispatchers.IO) { homeWorkService.submitHomeworkAnswer(bean) }

    suspend fun getWorkGroupStatus(map: Map<String, String>): BaseEntity<HashMap<String, WorkStatusBean>> =
        withContext(Dispatchers.IO) { homeWorkService.getWorkGroupStatus(map) }
    suspend fun submitExercisesWork(bean: ReqExercisesWorkBean): RespMapEntity =
        withContext(Dispatchers.IO) { homeWorkService.submitExercisesWork(bean) }

}

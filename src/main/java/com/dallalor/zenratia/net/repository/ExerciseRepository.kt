/*
 * Exposes the exercise network service as suspend functions for coroutine callers. Each function
 * switches to Dispatchers.IO, makes one call on the shared service and returns its response
 * unchanged; nothing is cached or transformed. The service is fetched once from
 * RetrofitExerciseManager when the shared instance is built, and every method reuses it. There is
 * no try/catch, so an exception from the service surfaces to the caller through withContext.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ExerciseCardEntity
import com.dallalor.zenratia.entity.ExerciseExtraInfo
import com.dallalor.zenratia.entity.ExerciseMistakeStatisticsEntity
import com.dallalor.zenratia.entity.ExerciseSubjectInfo
import com.dallalor.zenratia.entity.MistakesSetBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import com.dallalor.zenratia.net.RetrofitExerciseManager
import com.dallalor.zenratia.net.service.ExerciseService
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExerciseRepository {

    /**
     * Set once in init and never reassigned, so every request goes through the same service
     * object.
     */
    private val exerciseService: ExerciseService

    init {
        exerciseService = RetrofitExerciseManager.getExerciseService()
    }

    companion object {
        /**
         * Created eagerly when the companion is first touched; getInstance hands back this same
         * object on each call, although the public constructor still allows separate instances.
         */
        private val instance = ExerciseRepository()
        fun getInstance() : ExerciseRepository {
            return instance
        }
    }

    suspend fun getExerciseCard(params: Map<String, String>) : BaseEntity<ExerciseCardEntity> {
        // withContext moves the call onto the IO pool and suspends the caller until it returns, so
        // callers on the main thread are not blocked.
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.getExerciseCard(params)
        }
    }

    suspend fun resetExerciseAnswer(bean: ReqExerciseBean) : BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.resetExerciseAnswer(bean)
        }
    }

    suspend fun submitExerciseAnswer(bean: PaperAnswerBean) : BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.submitExerciseAnswer(bean)
        }
    }

    /**
     * Unlike most methods here, this returns a RespMapEntity directly rather than a BaseEntity
     * wrapper.
     */
    suspend fun getExerciseDailyDays(params: Map<String, String>) : RespMapEntity {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.getExerciseDailyDays(params)
        }
    }

    suspend fun getMistakesSet() : BaseEntity<MistakesSetBean> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.getMistakesSet()
        }
    }

    suspend fun saveMistakesSet(bean: MistakesSetBean) : BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.saveMistakesSet(bean)
        }
    }

    suspend fun clearMistakeExercise() : BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.clearMistakeExercise()
        }
    }

    suspend fun getMistakeExercise(params: Map<String, String>) : RespArrDataEntity<ExerciseIntro> {
        return withContext(Dispatchers.IO) {
            // An empty map selects the endpoint that takes no parameters. For example, emptyMap()
            // calls getMistakeExerciseNoBody(), while a map with one entry calls
            // getMistakeExercise with that map.
            if (params.isNotEmpty()) {
                return@withContext exerciseService.getMistakeExercise(params)
            } else {
                return@withContext exerciseService.getMistakeExerciseNoBody()
            }

        }
    }

    suspend fun submitMistakeExercise(params: Map<String, String>) : BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.submitMistakeExercise(params)
        }
    }

    suspend fun getExerciseMistakesStatistics() : BaseEntity<ExerciseMistakeStatisticsEntity> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.getExerciseMistakesStatistics()
        }
    }

    /**
     * The list type is java.util.ArrayList, imported explicitly, so callers get a mutable list.
     */
    suspend fun getExerciseSubjectList(): BaseEntity<ArrayList<ExerciseSubjectInfo>> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.getExerciseSubjectList()
        }
    }

    /**
     * The ID is passed through unchecked; an empty string goes to the service as is.
     */
    suspend fun getExerciseExtraInfo(exerciseID: String): BaseEntity<ExerciseExtraInfo> {
        return withContext(Dispatchers.IO) {
            return@withContext exerciseService.getExerciseExtraInfo(exerciseID)
        }
    }
}

/*
 * Wraps the e-bank network service in suspend functions that each switch to Dispatchers.IO with
 * withContext before calling the matching service method, so callers can use them from any
 * coroutine. The calls cover lookups by province, study type, subject and structure, question
 * lists, exercise details and paper details. Some build the request first: a ReqExerciseBean
 * holding question IDs, or a file URL made from an ID. One shared instance is reached through
 * getInstance().
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.DailyExerciseEntity
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.ExerciseStructureEntity
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import com.dallalor.zenratia.net.RetrofitEBankManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The private constructor means code outside the class gets the repository only through the
 * companion's getInstance().
 */
class EBankRepository private constructor() {
    /**
     * Read once when the instance is built; every method uses this same service.
     */
    private val ebankService = RetrofitEBankManager.ebankService

    suspend fun getEBankType(provinceID: String): RespArrDataEntity<DataEntity> {
        // withContext returns the service result to the caller's context, and any exception from
        // the service call is thrown to the caller.
        return withContext(Dispatchers.IO) { ebankService.getEBankType(provinceID) }
    }

    suspend fun getDailyExercise(provinceID: String, date: String): RespArrDataEntity<DailyExerciseEntity> {
        return withContext(Dispatchers.IO) { ebankService.getDailyExercise(provinceID, date) }
    }

    suspend fun getExerciseSubjects(provinceID: String, studyType: String): RespArrDataEntity<DataEntity> {
        return withContext(Dispatchers.IO) { ebankService.getExerciseSubjects(provinceID, studyType) }
    }

    suspend fun getExerciseStructure(provinceID: String, studyType: String, subjectID: String): BaseEntity<ExerciseStructureEntity> {
        return withContext(Dispatchers.IO) { ebankService.getExerciseStructure(provinceID, studyType, subjectID) }
    }

    /**
     * Overload that passes a full URL instead of the ID parameters.
     */
    suspend fun getExerciseStructure(url: String): BaseEntity<ExerciseStructureEntity> {
        return withContext(Dispatchers.IO) { ebankService.getExerciseStructure(url) }
    }

    suspend fun getQuestions(provinceID: String, studyType: String, subjectID: String, structureID: String, size: Int): RespArrDataEntity<String> {
        return withContext(Dispatchers.IO) { ebankService.getQuestions(provinceID, studyType, subjectID, structureID, size) }
    }

    suspend fun getExerciseTypes(provinceID: String, studyType: String, subjectID: String): BaseEntity<ExerciseStructureEntity> {
        return withContext(Dispatchers.IO) {
            ebankService.getExerciseTypes(provinceID, studyType, subjectID)
        }
    }

    suspend fun getEBankExercises(ids: List<String>): RespArrDataEntity<ExerciseItemBean> {
        return withContext(Dispatchers.IO) {
            // The ids list is sent unchanged as questionIDs in the request body, so an empty list
            // is sent as is.
            val bean = ReqExerciseBean()

            bean.questionIDs = ids
            ebankService.getEBankExercises(bean)
        }
    }

    suspend fun getEBankExercises(questionID: String): ExerciseItemBean {
        return withContext(Dispatchers.IO) {
            // The question ID goes into a fixed path ending in .json, and the bare
            // ExerciseItemBean is returned without a wrapper.
            val s = " https://files.example/ebank/question/guest/aes/$questionID.json"
            ebankService.getEBankExercises(s)
        }
    }

    suspend fun getEBankExercise(ids: List<String>): RespArrDataEntity<ExerciseItemBean> {
        return withContext(Dispatchers.IO) {
            val bean = ReqExerciseBean()

            bean.questionIDs = ids
            // Builds the same kind of body as the list overload above but calls the service's
            // getEBankExercise method, not getEBankExercises.
            ebankService.getEBankExercise(bean)
        }
    }

    //请求试题类目文件
    suspend fun postEBankExerciseFile(map: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            // The map is forwarded unchanged.
            ebankService.postEBankExerciseFile(map)
        }
    }

    //获取试卷详情
    suspend fun getPaperDetail(id: String): PaperQuestionInfo {
        return withContext(Dispatchers.IO) {
            // The paper ID goes into a fixed paper path ending in .json.
            val s = "https://files.example/ebank/paper/guest/aes/$id.json"
            ebankService.getPaperDetail(s)
        }
    }

    companion object {
        /**
         * Created eagerly when the companion is first initialised; JVM class initialisation makes
         * this happen only once.
         */
        private val instance = EBankRepository()

        fun getInstance(): EBankRepository {
            return instance
        }
    }


}

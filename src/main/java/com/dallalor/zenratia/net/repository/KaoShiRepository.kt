/*
 * Wraps the exam network service so that every call runs on the IO dispatcher and returns the
 * service's response object unchanged. Callers reach it through the eagerly built companion
 * instance, and each suspend method hands its query map or request bean straight to the matching
 * service method inside withContext. No caching, retry or error mapping happens here, so any
 * exception the service throws rises to the coroutine that made the call. Responses come back as
 * BaseEntity for single objects, RespArrDataEntity for lists, or a bare PaperQuestionInfo for the
 * structure fetch.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.KaoShiInfoBean
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.bean.KaoShiReportBean
import com.dallalor.zenratia.bean.PaperParamInfo
import com.dallalor.zenratia.bean.PaperParseBean
import com.dallalor.zenratia.bean.ReqSelectPaperBean
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.KaoShiAnswerStatisticInfo
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.StartExamInfo
import com.dallalor.zenratia.net.RetrofitKaoShiManager
import com.dallalor.zenratia.net.service.KaoShiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KaoShiRepository {
    /**
     * Read once when the repository is constructed; every method below calls through this
     * reference.
     */
    val kaoShiService: KaoShiService = RetrofitKaoShiManager.kaoShiService

    companion object {
        /**
         * Built when the companion is first loaded, so callers that use instance or getInstance
         * share this one repository.
         */
        val instance = KaoShiRepository()
        /**
         * The property instance already compiles to a JVM getter named getInstance, so this
         * function is renamed to instanceOf to avoid a clashing signature; Java code calls it
         * through the Companion.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * withContext suspends the caller until the service call finishes on an IO thread and then
     * resumes with its result, so the caller's dispatcher is not blocked.
     */
    suspend fun getInfo(params: Map<String, String>): BaseEntity<KaoShiInfoBean> {
        return withContext(Dispatchers.IO) {
            kaoShiService.getInfo(params)
        }
    }

    suspend fun getPaperInfo(params: Map<String, String>): BaseEntity<KaoShiPaperBean> {
        return withContext(Dispatchers.IO) {
            kaoShiService.getPaperInfo(params)
        }
    }

    suspend fun getKaoShiPapers(params: Map<String, String>): RespArrDataEntity<KaoShiPaperBean> {
        return withContext(Dispatchers.IO) {
            kaoShiService.getKaoShiPapers(params)
        }
    }

    suspend fun startExam(params: Map<String, String>): BaseEntity<PaperParamInfo> {
        return withContext(Dispatchers.IO) {
            kaoShiService.startExam(params)
        }
    }

    suspend fun getKaoShiAnswer(params: Map<String, String>): RespArrDataEntity<PaperAnswerBean> {
        return withContext(Dispatchers.IO) {
            kaoShiService.getKaoShiAnswer(params)
        }
    }

    suspend fun submitKaoShiAnswer(bean: ReqSubmitKaoShiAnswerBean): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            kaoShiService.submitKaoShiAnswer(bean)
        }
    }

    /**
     * Forwards to the service's V2 submit method; unlike submitKaoShiAnswer above, it sends a
     * parameter map rather than a request bean.
     */
    suspend fun submitKaoShiPaper(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            kaoShiService.submitKaoShiPaperV2(params)
        }
    }

    suspend fun refreshPaperEvaluation(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            kaoShiService.refreshPaperEvaluation(params)
        }
    }

    /**
     * Takes a URL rather than a parameter map, and its result is not wrapped in BaseEntity.
     */
    suspend fun getPaperStructQuestion(url: String): PaperQuestionInfo {
        return withContext(Dispatchers.IO) { kaoShiService.getPaperStructQuestion(url) }
    }

    suspend fun getPaperParse(params: Map<String, String>): BaseEntity<PaperParseBean> {
        return withContext(Dispatchers.IO) { kaoShiService.getPaperParse(params) }
    }

    suspend fun getPaperReport(params: Map<String, String>): BaseEntity<KaoShiReportBean> {
        return withContext(Dispatchers.IO) { kaoShiService.getPaperReport(params) }
    }

    suspend fun getUserKaoShiPapers(params: Map<String, String>): RespArrDataEntity<KaoShiPaperBean> {
        return withContext(Dispatchers.IO) { kaoShiService.getUserKaoShiPapers(params) }
    }

    suspend fun selectKaoShiPaper(params: ReqSelectPaperBean): BaseEntity<Any> {
        return withContext(Dispatchers.IO) { kaoShiService.selectKaoShiPaper(params) }
    }

    suspend fun changeKaoShiPaper(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) { kaoShiService.changeKaoShiPaper(params) }
    }

    suspend fun startExamV2(params: Map<String, String>): BaseEntity<StartExamInfo> {
        return withContext(Dispatchers.IO) { kaoShiService.startExamV2(params) }
    }

    /**
     * Takes the same request bean as selectKaoShiPaper but sends it through the service's V2
     * method.
     */
    suspend fun selectKaoShiPaperV2(params: ReqSelectPaperBean): BaseEntity<Any> {
        return withContext(Dispatchers.IO) { kaoShiService.selectKaoShiPaperV2(params) }
    }

    suspend fun changeKaoShiPaperV2(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) { kaoShiService.changeKaoShiPaperV2(params) }
    }

    suspend fun getPaperGroupReport(params: Map<String, String>): BaseEntity<KaoShiReportBean> {
        return withContext(Dispatchers.IO) { kaoShiService.getPaperGroupReport(params) }
    }

    suspend fun getAnswerStatistic(params: Map<String, String>): BaseEntity<KaoShiAnswerStatisticInfo> {
        return withContext(Dispatchers.IO) { kaoShiService.getAnswerStatistic(params) }
    }

}

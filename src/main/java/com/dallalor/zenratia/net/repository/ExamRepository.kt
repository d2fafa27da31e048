/*
 * Wraps the exam network service so coroutine callers can fetch OSS data, mock and entrance
 * papers, entrance info and reports, and submit answers. Every method runs its call on the IO
 * dispatcher and returns the service's ResponseData unchanged, with no caching or error handling,
 * so any exception from the call reaches the caller. The companion object holds one shared
 * instance.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.EntrancePaperInfo
import com.dallalor.zenratia.bean.EntranceReportBean
import com.dallalor.zenratia.bean.ExamPaperBean
import com.dallalor.zenratia.bean.MockPapersBean
import com.dallalor.zenratia.bean.ReqMockPaperAnswerBean
import com.dallalor.zenratia.net.ExamRetrofitManager
import com.dallalor.zenratia.net.ResponseData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExamRepository {

    suspend fun getExamAliossData(params: Map<String, String>): ResponseData<AliOssBean> {
        // withContext suspends the caller and resumes it on its own dispatcher with the result, so
        // main-thread callers can call this directly.
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.getExamAliossData(params)
        }
    }

    suspend fun getMockPapers(params: Map<String, String>): ResponseData<MockPapersBean> {
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.getMockPapers(params)
        }
    }

    suspend fun getMockPaper(params: Map<String, String>): ResponseData<ExamPaperBean> {
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.getMockPaper(params)
        }
    }

    /**
     * Unlike the fetch methods, submissions send a typed body instead of a string map.
     */
    suspend fun submitMockAnswer(params: ReqMockPaperAnswerBean): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.submitMockAnswer(params)
        }
    }

    suspend fun getEntrancePaperInfo(params: Map<String, String>): ResponseData<EntrancePaperInfo> {
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.getEntrancePaperInfo(params)
        }
    }

    suspend fun getEntrancePaper(params: Map<String, String>): ResponseData<ExamPaperBean> {
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.getEntrancePaper(params)
        }
    }

    /**
     * Entrance answers reuse the mock answer request type.
     */
    suspend fun submitEntranceAnswer(params: ReqMockPaperAnswerBean): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.submitEntranceAnswer(params)
        }
    }

    suspend fun getEntranceReport(params: Map<String, String>): ResponseData<EntranceReportBean> {
        return withContext(Dispatchers.IO) {
            ExamRetrofitManager.examService.getEntranceReport(params)
        }
    }

    companion object {
        /**
         * Built once when the companion is first initialized; the public constructor still allows
         * other instances.
         */
        private val instance = ExamRepository()

        /**
         * 获取single
         */
        fun getInstance(): ExamRepository {
            return instance
        }
    }
}

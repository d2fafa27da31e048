/*
 * Declares the Retrofit POST endpoints for entrance and mock exams: upload signature data, papers,
 * paper lists, reports and answer submission. Each call sends its argument as the request body and
 * returns the result inside ResponseData.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.EntrancePaperInfo
import com.dallalor.zenratia.bean.EntranceReportBean
import com.dallalor.zenratia.bean.ExamPaperBean
import com.dallalor.zenratia.bean.MockPapersBean
import com.dallalor.zenratia.bean.ReqMockPaperAnswerBean
import com.dallalor.zenratia.net.ResponseData
import retrofit2.http.Body
import retrofit2.http.POST

interface ExamService {
    @POST("mock/AliOSSsignature")
    suspend fun getExamAliossData(@Body params: Map<String, String>): ResponseData<AliOssBean>

    @POST("entrance/paper")
    suspend fun getEntrancePaper(@Body params: Map<String, String>): ResponseData<ExamPaperBean>

    @POST("Entrance/showpaper")
    suspend fun getEntrancePaperInfo(@Body params: Map<String, String>): ResponseData<EntrancePaperInfo>

    @POST("Entrance/showresult")
    suspend fun getEntranceReport(@Body params: Map<String, String>): ResponseData<EntranceReportBean>

    @POST("mock/paper")
    suspend fun getMockPaper(@Body params: Map<String, String>): ResponseData<ExamPaperBean>

    @POST("mock/showpaper")
    suspend fun getMockPapers(@Body params: Map<String, String>): ResponseData<MockPapersBean>

    /**
     * Both submit endpoints take the same ReqMockPaperAnswerBean, so a change to that bean affects
     * entrance and mock submissions alike. ResponseData<Any> leaves the reply payload untyped.
     */
    @POST("entrance/submit")
    suspend fun submitEntranceAnswer(@Body bean: ReqMockPaperAnswerBean): ResponseData<Any>

    @POST("mock/submit")
    suspend fun submitMockAnswer(@Body bean: ReqMockPaperAnswerBean): ResponseData<Any>
}

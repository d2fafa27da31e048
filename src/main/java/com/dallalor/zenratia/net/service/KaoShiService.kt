/*
 * Retrofit calls for the exam flow: choosing or changing a paper, starting an exam, submitting
 * answers and papers, and reading reports, answers, statistics and paper content. Several
 * operations exist as a plain and a V2 endpoint; each pair shares its argument type, and only the
 * start-exam pair decodes different results. Every call but the last posts a body to a fixed path.
 */
package com.dallalor.zenratia.net.service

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface KaoShiService {

    @POST("api/user/changePaper")
    suspend fun changeKaoShiPaper(@Body map: Map<String, String>): BaseEntity<Any>

    @POST("api/user/changePaperV2")
    suspend fun changeKaoShiPaperV2(@Body map: Map<String, String>): BaseEntity<Any>

    @POST("api/user/selectPaper")
    suspend fun selectKaoShiPaper(@Body reqSelectPaperBean: ReqSelectPaperBean): BaseEntity<Any>

    @POST("api/user/selectPaperV2")
    suspend fun selectKaoShiPaperV2(@Body reqSelectPaperBean: ReqSelectPaperBean): BaseEntity<Any>

    /**
     * Decodes into PaperParamInfo, while startExamV2 decodes into StartExamInfo, so callers must
     * read the type matching the endpoint they used.
     */
    @POST("api/paper/startExam")
    suspend fun startExam(@Body map: Map<String, String>): BaseEntity<PaperParamInfo>

    @POST("api/paper/startExamV2")
    suspend fun startExamV2(@Body map: Map<String, String>): BaseEntity<StartExamInfo>

    /**
     * Takes a typed answer bean, whereas submitKaoShiPaper and its V2 form take a string map.
     */
    @POST("api/paper/submitExercise")
    suspend fun submitKaoShiAnswer(@Body reqSubmitKaoShiAnswerBean: ReqSubmitKaoShiAnswerBean): BaseEntity<Any>

    @POST("api/paper/submitPaper")
    suspend fun submitKaoShiPaper(@Body map: Map<String, String>): BaseEntity<Any>

    @POST("api/paper/submitPaperV2")
    suspend fun submitKaoShiPaperV2(@Body map: Map<String, String>): BaseEntity<Any>

    @POST("api/examination/getInfo")
    suspend fun getInfo(@Body map: Map<String, String>): BaseEntity<KaoShiInfoBean>

    /**
     * getUserKaoShiPapers and getKaoShiPapers both decode into an array wrapper of KaoShiPaperBean
     * but call different paths.
     */
    @POST("api/user/getUserPapers")
    suspend fun getUserKaoShiPapers(@Body map: Map<String, String>): RespArrDataEntity<KaoShiPaperBean>

    @POST("api/paper/getUserPaper")
    suspend fun getKaoShiPapers(@Body map: Map<String, String>): RespArrDataEntity<KaoShiPaperBean>

    /**
     * getPaperGroupReport and getPaperReport decode the same KaoShiReportBean from different
     * paths.
     */
    @POST("api/paper/getPaperGroupReport")
    suspend fun getPaperGroupReport(@Body map: Map<String, String>): BaseEntity<KaoShiReportBean>

    /**
     * Answers come back as an array wrapper of PaperAnswerBean, the same type
     * ExerciseService.submitExerciseAnswer posts.
     */
    @POST("api/paper/getUserAnswer")
    suspend fun getKaoShiAnswer(@Body params: Map<String, String>): RespArrDataEntity<PaperAnswerBean>

    @POST("api/paper/getAnswerStatistic")
    suspend fun getAnswerStatistic(@Body params: Map<String, String>): BaseEntity<KaoShiAnswerStatisticInfo>

    @POST("api/paper/getPaperReport")
    suspend fun getPaperReport(@Body params: Map<String, String>): BaseEntity<KaoShiReportBean>

    @POST("api/paper/refreshPaperEvaluation")
    suspend fun refreshPaperEvaluation(@Body params: Map<String, String>): BaseEntity<Any>

    @POST("api/paper/getPaperInfo")
    suspend fun getPaperInfo(@Body params: Map<String, String>): BaseEntity<KaoShiPaperBean>

    @POST("api/paper/getPaperItem")
    suspend fun getPaperParse(@Body params: Map<String, String>): BaseEntity<PaperParseBean>

    /**
     * The only GET here; it takes a full address and decodes PaperQuestionInfo without a
     * BaseEntity wrapper.
     */
    @GET
    suspend fun getPaperStructQuestion(@Url url: String): PaperQuestionInfo

}

/*
 * Retrofit calls for the question bank: dictionary and structure lookups keyed by province, study
 * type and subject, question ID lists, and question details. Several path templates join values
 * with hyphens inside one segment, so provinceID 11, studyType 2 and subjectID 5 give
 * guest/brushing/structure/11-2-5. getExerciseStructure and getEBankExercises each have an
 * overload that takes a full address in place of the base URL.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.DailyExerciseEntity
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.ExerciseStructureEntity
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * All calls are suspend functions, so they must run inside a coroutine, and Retrofit reports a
 * failed response by throwing.
 */
interface EBankService {

    /**
     * 题库练习-每日练习
     */
    @GET("guest/brushing/daily/questions/{provinceID}/{date}")
    suspend fun getDailyExercise(
        @Path("provinceID") provinceID: String,
        @Path("date") date: String
    ): RespArrDataEntity<DailyExerciseEntity>

    //获取字典数据
    @GET("guest/brushing/type/{provinceID}")
    suspend fun getEBankType(@Path("provinceID") provinceID: String): RespArrDataEntity<DataEntity>

    //获取字典数据
    @GET("guest/brushing/type/subject/{provinceID}-{studyType}")
    suspend fun getExerciseSubjects(
        @Path("provinceID") provinceID: String,
        @Path("studyType") studyType: String
    ): RespArrDataEntity<DataEntity>

    //获取字典数据
    @GET("guest/brushing/structure/{provinceID}-{studyType}-{subjectID}")
    suspend fun getExerciseStructure(
        @Path("provinceID") provinceID: String,
        @Path("studyType") studyType: String,
        @Path("subjectID") subjectID: String
    ): BaseEntity<ExerciseStructureEntity>

    /**
     * Overload that takes the whole address; Kotlin selects it by the single String argument, and
     * it decodes into the same wrapped structure type as the path-based form.
     */
    @GET
    suspend fun getExerciseStructure(@Url url: String): BaseEntity<ExerciseStructureEntity>//练习结构

    /**
     * Returns PaperQuestionInfo directly, with no BaseEntity wrapper, so the response body must be
     * that object itself.
     */
    @GET
    suspend fun getPaperDetail(@Url url: String): PaperQuestionInfo

    //新题库字典数据
    @GET("guest/brushing/type/info/{provinceID}-{studyType}-{subjectID}")
    suspend fun getExerciseTypes(
        @Path("provinceID") provinceID: String,
        @Path("studyType") studyType: String,
        @Path("subjectID") subjectID: String
    ): BaseEntity<ExerciseStructureEntity>

    /**
     * The map is sent as the request body, serialized by whatever converter the Retrofit instance
     * is built with.
     */
    @POST("guest/question/static")
    suspend fun postEBankExerciseFile(@Body map: Map<String, String>): BaseEntity<Any>

    //获取指定类型题目ID列表
    @GET("guest/brushing/type/questions/{provinceID}-{studyType}-{subjectID}-{structureID}-{size}")
    suspend fun getQuestions(
        @Path("provinceID") provinceID: String,
        @Path("studyType") studyType: String,
        @Path("subjectID") subjectID: String,
        @Path("structureID") structureID: String,
        @Path("size") size: Int
    ): RespArrDataEntity<String>

    //获取习题详情数据
    @POST("guest/question/getInfoByIDs")
    suspend fun getEBankExercise(@Body bean: ReqExerciseBean): RespArrDataEntity<ExerciseItemBean>

    //获取习题详情数据-新
    @POST("guest/question/getByIDs")
    suspend fun getEBankExercises(@Body bean: ReqExerciseBean): RespArrDataEntity<ExerciseItemBean>

    //获取习题详情数据-新
    @GET
    suspend fun getEBankExercises(@Url url: String): ExerciseItemBean

}

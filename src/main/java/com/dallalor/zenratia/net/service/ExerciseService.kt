/*
 * Retrofit calls for practice sessions and the mistake book: submitting and resetting answers,
 * fetching cards and daily streak data, reading and saving the mistake set, and listing,
 * practicing, saving and clearing mistakes. Most return a BaseEntity wrapper, while the two
 * mistake-practice calls return an array wrapper of ExerciseIntro.
 */
package com.dallalor.zenratia.net.service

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
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ExerciseService {

    /**
     * 普通练习 - 装填保存
     */
    @POST("client/studyPaper/submitProblem")
    suspend fun submitExerciseAnswer(@Body bean: PaperAnswerBean): BaseEntity<Any>

    /**
     * 刷题  重置
     */
    @POST("study/Brushing/resetQuestions")
    suspend fun resetExerciseAnswer(@Body bean: ReqExerciseBean): BaseEntity<Any>


    /**
     * //获取课程的卡片对象
     */
    @POST("study/Brushing/getCard")
    suspend fun getExerciseCard(@Body map: Map<String, String>): BaseEntity<ExerciseCardEntity>

    /**
     * Query map entries become URL parameters, and the reply is a RespMapEntity rather than a
     * typed wrapper.
     */
    @GET("study/Brushing/daily/consecutive")
    suspend fun getExerciseDailyDays(@QueryMap map: Map<String, String>): RespMapEntity

    /**
     * 获取错题集
     */
    @GET("client/mistakes/set")
    suspend fun getMistakesSet(): BaseEntity<MistakesSetBean>

    /**
     * 获取错题集首页
     */
    @GET("client/mistakesV2/home")
    suspend fun getExerciseMistakesStatistics(): BaseEntity<ExerciseMistakeStatisticsEntity>

    /**
     * 获取练习科目列表
     */
    @GET("client/mistakesV2/subject/list")
    suspend fun getExerciseSubjectList(): BaseEntity<ArrayList<ExerciseSubjectInfo>>

    /**
     * 获取错题练习
     */
    @POST("client/mistakesV2/exercise")
    suspend fun getMistakeExerciseNoBody(): RespArrDataEntity<ExerciseIntro>

    /**
     * Shares its endpoint with getMistakeExerciseNoBody; this form sends a map body while the
     * other posts without parameters.
     */
    @POST("client/mistakesV2/exercise")
    suspend fun getMistakeExercise(@Body map: Map<String, String>): RespArrDataEntity<ExerciseIntro>

    @POST("client/mistakesV2/saveExercise")
    suspend fun submitMistakeExercise(@Body map: Map<String, String>): BaseEntity<Any>

    /**
     * The exercise ID fills the path segment, under a studyrecord/ prefix unlike the client/
     * routes above.
     */
    @GET("studyrecord/exercise/statistic/{exerciseID}")
    suspend fun getExerciseExtraInfo(@Path("exerciseID") exerciseID: String): BaseEntity<ExerciseExtraInfo>

    @POST("client/mistakesV2/clear")
    suspend fun clearMistakeExercise(): BaseEntity<Any>

    /**
     * Sends back a whole MistakesSetBean, the same type getMistakesSet decodes, so a fetched
     * object can be edited and posted here.
     */
    @POST("client/mistakes/set/save")
    suspend fun saveMistakesSet(@Body bean: MistakesSetBean): BaseEntity<Any>

}

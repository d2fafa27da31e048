package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ExerciseExtraInfo
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperIntro
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.PaperStatusEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import com.dallalor.zenratia.entity.req.ReqPaperNoteBean
import com.dallalor.zenratia.entity.req.ReqStartPaperBean
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 试卷
 * **/
interface PaperService {

    /**
     * 获取问题列表
     * **/
    @POST
    suspend fun getPaperQuestions(@Url url:String,@Body p: ReqExerciseBean):RespArrDataEntity<ExerciseItemBean>

    /**
     * 获取试卷介绍
     * **/
    @GET
    suspend fun getPaperIntro(@Url url:String):PaperIntro

    /**
     * 获取试卷问题列表
     * **/
    @GET
    suspend fun getPaperDetail(@Url url:String):PaperQuestionInfo

    /**
     * 提交试卷
     * **/
    @POST("client/studyPaper/submitPaper")
    suspend fun submitPaper(@Body p:Map<String,String>):BaseEntity<Any>

    /**
     * 提交答案
     * **/
    @POST("client/studyPaper/submitProblem")
    suspend fun submitAnswer(@Body p:PaperAnswerBean):BaseEntity<Any>

    /**
     * 获取试券学习ID
     * **/
    @POST("client/studyRecord/getFlowID")
    suspend fun getStudyFlowID(@Body p:Map<String,String>):RespMapEntity

    /**
     * 获取用户所有笔记列表
     * **/
    @POST("client/userNoteNews/myselfAllList")
    suspend fun getMyNotes(@Body p:Map<String,String>):BaseEntity<PageDataEntity<ExerciseNoteBean>>

    /**
     * 获取与我相关的精华笔记
     * **/
    @GET("client/userNoteNews/list/{ID}")
    suspend fun getFeaturedExerciseNotes(@Path("ID") id:String, @QueryMap param: Map<String, String>):BaseEntity<PageDataEntity<ExerciseNoteBean>>

    /**
     * 获取与我相关习题笔记
     * **/
    @POST("client/userNoteNews/myselfAllList")
    suspend fun getMyExerciseNotes(@QueryMap param: Map<String, String>):BaseEntity<PageDataEntity<ExerciseNoteBean>>

    /**
     * 获取我的习题作答
     * **/
    @GET("client/studyPaper/getAnswer")
    suspend fun getMyAnswers(@QueryMap param: Map<String, String>):RespArrDataEntity<PaperAnswerBean>

    /**
     * 获取习题额外的信息,如：收藏，笔记等问题
     * **/
    @GET("client/studyPaper/getProblemNews")
    suspend fun getExerciseExtraInfo(@QueryMap param: Map<String, String>):BaseEntity<ExerciseExtraInfo>

    /**
     * 上传笔记
     * **/
    @POST("client/userNoteNews/add")
    suspend fun submitExerciseNote(@Body p: ReqPaperNoteBean):BaseEntity<Any>

    /**
     * 更新笔记信息
     * **/
    @POST("client/userNoteNews/update")
    suspend fun updateExerciseNotes(@Body p: ReqPaperNoteBean):BaseEntity<Any>

    /**
     *  删除笔记
     **/
    @DELETE("client/userNoteNews/del/{ID}")
    suspend fun deleteExerciseNotes(@Path("ID") id:String): BaseEntity<Any>

    /**
     * 笔记点赞
     * **/
    @POST("client/userNoteNews/like")
    suspend fun notesLike(@Body p: Map<String, String>):BaseEntity<Any>

    /**
     * 开始答题
     * **/
    @POST("client/studyPaper/getDetail")
    suspend fun startDoPaper(@Body p:ReqStartPaperBean):BaseEntity<Int>

    /**
     * 获取上次答题状态
     * **/
    @GET("client/studyPaper/getLastPaper")
    suspend fun getLastPaper(@QueryMap p: Map<String, String>):BaseEntity<PaperStatusEntity>


}

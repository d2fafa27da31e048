/*
 * Declares Retrofit calls for study statistics and rankings, enrolled course lists, live lessons
 * and their chat moderation, study-stream records and video exercises. Each one is a suspend
 * function that returns BaseEntity or RespArrDataEntity. Inputs travel in one of four ways:
 * hyphen-joined path segments, a query map flattened into the query string, a body object or map
 * serialized by the converter, or a caller-supplied URL through @Url. Some templates fix paging,
 * such as the live list's 1-20. No method shares state with another, so the caller decides the
 * order of calls.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.ChatMsgHistoryBean
import com.dallalor.zenratia.bean.ChatUserBean
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.ClassLiveStatisticsBean
import com.dallalor.zenratia.bean.LiveInfoBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.StudyLiveBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.DataBarBean
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.DocDetailEntity
import com.dallalor.zenratia.entity.KaoshiCatalogEntity
import com.dallalor.zenratia.entity.LivePlaybackBean
import com.dallalor.zenratia.entity.LiveTryStatusEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.PlvChatUserInfo
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.RecordProdStudyBean
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.StudyIndexLiveBean
import com.dallalor.zenratia.entity.StudyLineChartEntity
import com.dallalor.zenratia.entity.StudyRankData
import com.dallalor.zenratia.entity.StudySubGroupProd
import com.dallalor.zenratia.entity.StudySubProdInfoEntity
import com.dallalor.zenratia.entity.StudyTotalStatisticsEntity
import com.dallalor.zenratia.entity.UserDataCountBean
import com.dallalor.zenratia.entity.UserStudyRankDataEntity
import com.dallalor.zenratia.entity.VideoExerciseBean
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.entity.req.ReqChatUserManage
import com.dallalor.zenratia.entity.req.ReqPolyvChatBanned
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.entity.req.ReqUserProdBean
import com.dallalor.zenratia.entity.req.ReqVideoPointAnswer

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface StudyService {

    companion object{
        /**
         * Matches the hyphen that joins placeholders such as {prodID}-{specID} in
         * getProdStudyContent below.
         */
        const val PARAM_SPLIT = "-"
    }

    /**
     * 保存用户登录了业务app的记录
     */
    @POST("client/studyRecord/loginRecord")
    suspend fun saveUserLoginRecord(@Body map:Map<String,String>):BaseEntity<Any>

    /**
     * 刷新平台用户的统计数据
     */
    @POST("client/studyRecord/statis/refresh")
    suspend fun refreshStudyStatisData():BaseEntity<Any>

    /**
     * A POST with neither a body nor parameters; the reply is parsed as UserDataCountBean.
     */
    @POST("client/studyRecord/userStatistic")
    suspend fun getUserDataCount():BaseEntity<UserDataCountBean>

    /**
     * Each map entry becomes a query parameter, URL-encoded by Retrofit. The two getChart methods
     * below share one template and return type, so only the entries the caller puts in their maps
     * can make the server answer them differently.
     */
    @GET("client/studyRecord/statis/get")
    suspend fun getStudyTotalStatistics(@QueryMap map: Map<String, String>): BaseEntity<StudyTotalStatisticsEntity>

    /**
     * 统计时长图表数据
     */
    @GET("client/studyRecord/statis/getChart")
    suspend fun getDailyDurationRecord(@QueryMap map: Map<String, String>):BaseEntity<StudyLineChartEntity>

    /**
     * 统计习题量图表数据
     */
    @GET("client/studyRecord/statis/getChart")
    suspend fun getDailyExerciseNumberRecord(@QueryMap map: Map<String, String>):BaseEntity<StudyLineChartEntity>

    /**
     * Ranking parameters go in the query string, whereas getStudyRankList below passes its date as
     * a path segment.
     */
    @GET("client/study/ranking")
    suspend fun getMyStudyRank(
            @QueryMap params:Map<String,String>
    ):BaseEntity<UserStudyRankDataEntity>

    /**
     * 获取当前用户是否在学习中
     */
    @GET("client/studyRecord/statis/getOnline")
    suspend fun getOnlineBar() : BaseEntity<DataBarBean>

    /**
     * The date string becomes one encoded path segment, in whatever format the caller supplies.
     */
    @GET("client/study/ranking/list/{date}")
    suspend fun getStudyRankList(
            @Path("date")date:String
    ):RespArrDataEntity<StudyRankData>

    /**
     * 自己的组，列出所有课程和列内的二级专业
     */
    @POST("client/userProd/list")
    suspend fun getStudyProdList(@Body resquestBean: ReqUserProdBean):BaseEntity<PageDataEntity<StudyBean>>

    /**
     * 包含有学员user=1是哪些学科
     */
    @GET("client/userProd/subject/list")
    suspend fun getStudyProdSubject():RespArrDataEntity<DataEntity>

    /**
     * 子课程列表
     */
    @GET("client/userProd/son/list")
    suspend fun getStudySubProd(@QueryMap map: Map<String, String>): RespArrDataEntity<StudySubGroupProd>

    /**
     * 已报课程 含有正在直播的课程
     */
    @GET("client/userProd/live/list/1-20")
    suspend fun getStudyLivingProds(): BaseEntity<PageDataEntity<StudyLiveBean>>

    /**
     * 子课程单个列表
     */
    @GET("client/userProd/package/info")
    suspend fun getStudySubProdInfo(@QueryMap map: Map<String, String>): BaseEntity<StudySubProdInfoEntity>

    /**
     * 我的直播
     */
    @POST("client/personal/myLiveTotal")
    suspend fun getLiveList(@Body requestBean: RequestClassLiveBean): BaseEntity<PageDataEntity<ClassLiveBean>>

    /**
     * 我的直播标题统计
     */
    @GET("client/personal/myLiveTotalTitle")
    suspend fun getLiveCourseStatistics(): BaseEntity<ClassLiveStatisticsBean>

    /**
     * 获取直播信息
     */
    @GET("client/live/liveDataCount/{ID}")
    suspend fun getLiveInfo(@Path("ID")id: String): BaseEntity<LiveInfoBean>

    /**
     *当前直播课程
     */
    @GET("client/personal/todayLiveList")
    suspend fun getTodayLiveList(): RespArrDataEntity<StudyIndexLiveBean>

    /**
     *直播免费试听状态
     */
    @GET("client/live/try/time/{liveID}")
    suspend fun getLiveTryTime(@Path("liveID")id: String): BaseEntity<LiveTryStatusEntity>

    /**
     * 我的直播回放
     */
    @GET("client/personal/getLiveVideo/{liveID}")
    suspend fun getLivePlaybackList(@Path("liveID") liveID: String): RespArrDataEntity<LivePlaybackBean>

    /**
     * 获取当天是否有直播
     */
    @POST("client/personal/getDayLiveStatus")
    suspend fun getDayLiveStatus(@Body params:Map<String,String>):BaseEntity<HashMap<String,WorkStatusBean>>

    /**
     * Takes its filters from the query map and returns a paged PageDataEntity instead of the
     * RespArrDataEntity list wrapper used by several calls here.
     */
    @GET("client/studyRecord/userExamList")
    suspend fun getKaoShiCatalogList(@QueryMap map:Map<String,String>):BaseEntity<PageDataEntity<KaoshiCatalogEntity>>

    /**
     * Every lookup key arrives through the query map, because the template has no path
     * placeholders.
     */
    @GET("client/document/details")
    suspend fun getDocDetail(@QueryMap map:Map<String,String>):BaseEntity<DocDetailEntity>

    /**
     * 直播聊天室内部看的禁言用户列表
     */
    @POST("client/live/chatRoomUserBlockList")
    suspend fun getChatBlockList(@Body params:Map<String,String>):RespArrDataEntity<ChatUserBean>

    /**
     * Sends a ReqChatUserManage object as the body. The reply data is typed Any, so a caller can
     * rely only on the BaseEntity envelope.
     */
    @POST("client/live/chatRoomUserManage")
    suspend fun chatRoomUserManage(@Body params:ReqChatUserManage):BaseEntity<Any>

    /**
     * Any paging is chosen through query-map entries rather than path segments, unlike the fixed
     * 1-20 in getStudyLivingProds.
     */
    @GET("client/personal/myChatRecordsNew")
    suspend fun getUserLiveMessageList(@QueryMap map: Map<String,String>):BaseEntity<PageDataEntity<ChatMsgHistoryBean>>


    /**
     * polyv
     *
     */
    /**
     * 获取保利威聊天室禁言用户列表
     */
    @POST("product/live/polyv/client/chatBannedList")
    suspend fun getPlvChatBannedList(@Body params:Map<String,String>):RespArrDataEntity<PlvChatUserInfo>

    /**
     * The body is a dedicated request object, while the banned-list call above takes a plain
     * string map.
     */
    @POST("product/live/polyv/client/chatBannedUser")
    suspend fun bannedPolyvChat(@Body reqBean: ReqPolyvChatBanned):BaseEntity<Any>

    /**
     * 移动端刷新平台直播的用户信息 （聊天室、在线人数限）
     */
    @POST("client/personal/refreshLiveCustomer")
    suspend fun refreshLiveCustomer(@Body params: Map<String,String>): BaseEntity<Any>

    /**
     * 获取课程内容
     */
    @GET("client/product/getContent/{prodID}-{specID}")
    suspend fun getProdStudyContent(
            @Path("prodID") prodID: String,
            @Path("specID") specID: String
    ): BaseEntity<ProdDetailEntity>


    /**
     * 最近学习课程
     */
    @GET("client/study-stream/recently")
    suspend fun getRecentlyStudyItem(): BaseEntity<RecordProdStudyBean>

    /**
     * Reads study-stream records filtered by the query map; recordStudyFlow below writes to a URL
     * that the caller provides.
     */
    @GET("client/study-stream/list")
    suspend fun findUserStudyFlowRecord(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<StudyRecordFlowBean>>

    @POST
    suspend fun recordStudyFlow(@Url url:String,@Body map: ReqStudyFlowBean): BaseEntity<HashMap<String, Any>>

    /**
     * 课后测试的题目列表
     */
    @GET("client/product/videos/question/list/{ID}")
    suspend fun getVideoExercises(@Path("ID")id: String): RespArrDataEntity<VideoExerciseBean>

    /**
     * 上传视频习题结果数据
     */
    @POST("client/product/videos/question/submit")
    suspend fun submitVideoExerciseAnswers(@Body bean: ReqVideoPointAnswer): BaseEntity<Any>

    /**
     * 上传视频播放错误数据
     */
    @POST("client/sendMsg/videoStatusFail")
    suspend fun submitVideoStatus(@Body map: Map<String,String>): BaseEntity<Any>


}

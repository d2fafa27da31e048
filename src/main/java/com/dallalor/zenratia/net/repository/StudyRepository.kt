/*
 * Gives coroutine callers one suspend entry point per study, live-class, chat and statistics
 * request of StudyService, each run on Dispatchers.IO, so a caller on the main thread suspends
 * instead of blocking while the network call completes. Every method passes its arguments on
 * unchanged and returns the service's response object as is, with no caching, mapping or error
 * handling, so any exception thrown by the service reaches the caller through withContext. A
 * single shared repository is exposed through the companion, and it reads its service from
 * RetrofitStudyManager once, when it is constructed. recordStudyFlow alone hands the work to a
 * package-level function, passing the repository itself along.
 */
package com.dallalor.zenratia.net.repository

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
import com.dallalor.zenratia.net.RetrofitStudyManager
import com.dallalor.zenratia.net.service.StudyService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StudyRepository {

    /**
     * The shared instance is built eagerly when the companion is initialized. The constructor
     * stays public, so code that calls StudyRepository() directly gets a separate repository with
     * its own reference to the service.
     */
    companion object {
        val instance = StudyRepository()
        /**
         * The instance property already compiles to a JVM getter named getInstance, so this
         * function is renamed for the JVM to avoid a signature clash. Kotlin code still calls
         * getInstance(), while Java sees instanceOf() beside the property's getInstance(), and
         * both return the same object.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * Read once at construction, so an existing repository does not pick up a service that is
     * later replaced in RetrofitStudyManager. Internal visibility lets code in the same module
     * that holds the repository call the service directly.
     */
    internal val studyService: StudyService = RetrofitStudyManager.studyService


    suspend fun getStudyProdList(bean: ReqUserProdBean): BaseEntity<PageDataEntity<StudyBean>> {
        // withContext suspends the caller, runs the block on the IO pool and resumes with the
        // block's value on the caller's dispatcher. If the calling coroutine is cancelled, the
        // caller gets a CancellationException instead of the response. Every method below follows
        // this same pattern.
        return withContext(Dispatchers.IO) {
            studyService.getStudyProdList(bean)
        }
    }

    suspend fun getStudyProdSubject(): RespArrDataEntity<DataEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getStudyProdSubject()
        }
    }

    /**
     * The map reaches the service unmodified, and no key is checked or added here, so the service
     * declaration alone decides which entries matter.
     */
    suspend fun getStudySubProd(params: Map<String, String>): RespArrDataEntity<StudySubGroupProd> {
        return withContext(Dispatchers.IO) {
            studyService.getStudySubProd(params)
        }
    }

    suspend fun getProdStudyContent(prodID: String, specID: String): BaseEntity<ProdDetailEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getProdStudyContent(prodID, specID)
        }
    }


    suspend fun getLiveInfo(id: String): BaseEntity<LiveInfoBean> {
        return withContext(Dispatchers.IO) {
            studyService.getLiveInfo(id)
        }
    }


    suspend fun getChatBlockList(map: Map<String, String> ): RespArrDataEntity<ChatUserBean> {
        return withContext(Dispatchers.IO) {
            studyService.getChatBlockList(map)
        }
    }


    suspend fun manageChatRoomUser(bean:ReqChatUserManage): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            studyService.chatRoomUserManage(bean)
        }
    }


    suspend fun getDocDetail(map: Map<String, String>): BaseEntity<DocDetailEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getDocDetail(map)
        }
    }

    suspend fun getStudyLivingProds(): BaseEntity<PageDataEntity<StudyLiveBean>> {
        return withContext(Dispatchers.IO) {
            studyService.getStudyLivingProds()
        }
    }

    suspend fun recordStudyFlow(params: ReqStudyFlowBean): BaseEntity<HashMap<String, Any>> {
        // Inside withContext the plain this is the CoroutineScope, so this@StudyRepository is
        // needed to pass the repository. The package-qualified name sends the call to the
        // top-level function rather than to this member of the same name, and that function is
        // called while already on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // The endpoint is picked by the kind of content (RecordStudyFlow.kt).
            com.dallalor.zenratia.net.repository.recordStudyFlow(params, this@StudyRepository)
        }
    }

    /**
     * The response nests a PageDataEntity inside BaseEntity, while list calls such as
     * getStudySubProd return RespArrDataEntity, so callers unwrap two different shapes.
     */
    suspend fun findUserStudyFlowRecord(params: Map<String, String>):
            BaseEntity<PageDataEntity<StudyRecordFlowBean>> {
        return withContext(Dispatchers.IO) {
            studyService.findUserStudyFlowRecord(params)
        }
    }

    suspend fun getUserDataCount(): BaseEntity<UserDataCountBean> {
        return withContext(Dispatchers.IO) {
            studyService.getUserDataCount()
        }
    }

    suspend fun saveUserLoginRecord(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            studyService.saveUserLoginRecord(params)
        }
    }

    suspend fun getRecentlyStudyItem(): BaseEntity<RecordProdStudyBean> {
        return withContext(Dispatchers.IO) {
            studyService.getRecentlyStudyItem()
        }
    }

    suspend fun getVideoExercises(id: String): RespArrDataEntity<VideoExerciseBean> {
        return withContext(Dispatchers.IO) {
            studyService.getVideoExercises(id)
        }
    }

    suspend fun submitVideoExerciseAnswers(bean: ReqVideoPointAnswer): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            studyService.submitVideoExerciseAnswers(bean)
        }
    }

    //刷新统计数据
    suspend fun refreshStudyData(): BaseEntity<Any> {
        // Sends no parameters and types the payload as Any, so a caller gets nothing typed back
        // beyond the BaseEntity envelope itself.
        return withContext(Dispatchers.IO) {
            studyService.refreshStudyStatisData()
        }
    }

    suspend fun getStudyTotalStatistics(params: Map<String, String>): BaseEntity<StudyTotalStatisticsEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getStudyTotalStatistics(params)
        }
    }

    suspend fun getOnlineBar(): BaseEntity<DataBarBean> {
        return withContext(Dispatchers.IO) {
            studyService.getOnlineBar()
        }
    }

    suspend fun getDailyDurationRecord(params: Map<String, String>): BaseEntity<StudyLineChartEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getDailyDurationRecord(params)
        }
    }

    suspend fun getDailyExerciseNumberRecord(params: Map<String, String>): BaseEntity<StudyLineChartEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getDailyExerciseNumberRecord(params)
        }
    }

    suspend fun bannedPolyvChat(bean:ReqPolyvChatBanned): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            studyService.bannedPolyvChat(bean)
        }
    }


    suspend fun getUserLiveMessageList(params: Map<String, String>):
            BaseEntity<PageDataEntity<ChatMsgHistoryBean>> {
        return withContext(Dispatchers.IO) {
            studyService.getUserLiveMessageList(params)
        }
    }


    suspend fun getPlvChatBannedList(params: Map<String, String>):
            RespArrDataEntity<PlvChatUserInfo> {
        return withContext(Dispatchers.IO) {
            studyService.getPlvChatBannedList(params)
        }
    }

    suspend fun submitVideoStatus(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            studyService.submitVideoStatus(params)
        }
    }

    //获取试看直播状态与信息
    suspend fun getLiveTryTime(liveID: String):BaseEntity<LiveTryStatusEntity> {
        // liveID is passed on as a single string; an empty or unknown ID is not rejected here and
        // reaches the service as is.
        return withContext(Dispatchers.IO){
            studyService.getLiveTryTime(liveID)
        }

    }

    //获取某天直播状态
    suspend fun getDayLiveStatus(map: Map<String,String>):BaseEntity<HashMap<String,WorkStatusBean>> {
        // The payload maps string keys to WorkStatusBean values in a HashMap, so the key order on
        // iteration is not defined and callers must look entries up by key.
        return withContext(Dispatchers.IO){
            studyService.getDayLiveStatus(map)
        }
    }

    //获取直播列表
    suspend fun getLiveList(params: RequestClassLiveBean):BaseEntity<PageDataEntity<ClassLiveBean>> {
        // Unlike most queries here, the filters travel in a typed RequestClassLiveBean rather than
        // in a string map.
        return withContext(Dispatchers.IO){
            studyService.getLiveList(params)
        }
    }

    //获取今日直播列表
    suspend fun getTodayLiveList():RespArrDataEntity<StudyIndexLiveBean> {
        // Sends no date, so the device clock plays no part in which day counts as today.
        return withContext(Dispatchers.IO){
            studyService.getTodayLiveList()
        }
    }

    suspend fun getLivePlaybackList(liveID: String): RespArrDataEntity<LivePlaybackBean> {
        return withContext(Dispatchers.IO) {
            studyService.getLivePlaybackList(liveID)
        }
    }

    suspend fun getStudySubProdInfo(map: Map<String, String>): BaseEntity<StudySubProdInfoEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getStudySubProdInfo(map)
        }
    }

    suspend fun getLiveCourseStatistics(): BaseEntity<ClassLiveStatisticsBean> {
        return withContext(Dispatchers.IO) {
            studyService.getLiveCourseStatistics()
        }
    }

    suspend fun refreshLiveCustomer(map: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) {
            studyService.refreshLiveCustomer(map)
        }
    }

    suspend fun getKaoShiCatalogList(map: Map<String, String>):
            BaseEntity<PageDataEntity<KaoshiCatalogEntity>> {
        return withContext(Dispatchers.IO) {
            studyService.getKaoShiCatalogList(map)
        }
    }

    //学霸榜
    suspend fun getStudyRankList(date: String): RespArrDataEntity<StudyRankData> {
        // The date string is passed on without parsing or a format check, so a malformed value
        // reaches the service unchanged.
        return withContext(Dispatchers.IO) {
            studyService.getStudyRankList(date)
        }
    }

    /**
     * The user's own rank comes from a request separate from getStudyRankList and is keyed by a
     * map rather than a date string. The two results are fetched independently, so a screen that
     * shows both may combine data taken at different moments.
     */
    suspend fun getMyStudyRank(map: Map<String, String>):BaseEntity<UserStudyRankDataEntity> {
        return withContext(Dispatchers.IO) {
            studyService.getMyStudyRank(map)
        }
    }

}

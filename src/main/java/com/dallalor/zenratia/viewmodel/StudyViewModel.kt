/*
 * Serves study, live-class, chat-moderation and statistics data to the UI through public
 * MutableLiveData fields, each created lazily on first access. Each public method builds a
 * parameter map or request bean. It then starts a coroutine in viewModelScope through safeLaunch,
 * whose builder is given a block that runs the request and an onError handler. The blocks and
 * handlers are separate functions or small callable classes, and most of the classes are
 * constructed with this ViewModel. All launched work is cancelled when the ViewModel is cleared,
 * because viewModelScope is cancelled then. A few entry points first check loginState, read cached
 * data or show a dialog synchronously before launching.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ChatMsgHistoryBean
import com.dallalor.zenratia.bean.ChatUserBean
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.ClassLiveStatisticsBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.LiveInfoBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.StudyLiveBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.DataBarBean
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.DocDetailEntity
import com.dallalor.zenratia.entity.KaoshiCatalogEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.PlvChatUserInfo
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.RecordProdStudyBean
import com.dallalor.zenratia.entity.StudyIndexLiveBean
import com.dallalor.zenratia.entity.StudyLineChartEntity
import com.dallalor.zenratia.entity.StudyRankData
import com.dallalor.zenratia.entity.StudyTotalStatisticsEntity
import com.dallalor.zenratia.entity.UserStudyRankDataEntity
import com.dallalor.zenratia.entity.VideoExerciseBean
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.entity.req.ReqChatUserManage
import com.dallalor.zenratia.entity.req.ReqPolyvChatBanned
import com.dallalor.zenratia.entity.req.ReqUserProdBean
import com.dallalor.zenratia.entity.req.ReqVideoPointAnswer
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import kotlin.jvm.internal.Ref

/**
 * Holds no state of its own besides studyRepository and the lazily created LiveData fields, so
 * every request's progress lives only in the coroutine that safeLaunch starts for it.
 */
class StudyViewModel : BaseViewModel() {
    /**
     * Taken from StudyRepository.instance once, when the ViewModel is constructed; it is public,
     * so any code holding this ViewModel can reach it.
     */
    val studyRepository = StudyRepository.instance

    //监听数据请求失败
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy { MutableLiveData() }

    //学习产品LiveData
    val studyProdsLiveData: MutableLiveData<PageDataEntity<StudyBean>> by lazy { MutableLiveData() }

    //学习项目
    val studyProjectLiveData: MutableLiveData<ArrayList<DataEntity>> by lazy { MutableLiveData() }

    //某学习项目下已购产品
    val studySubProdLiveData: MutableLiveData<StudyBean> by lazy { MutableLiveData() }

    //直播详情
    val liveInfoLiveData: MutableLiveData<LiveInfoBean> by lazy { MutableLiveData() }

    //直播详情刷新
    val refreshLiveInfoLiveData: MutableLiveData<LiveInfoBean> by lazy { MutableLiveData() }

    //管理聊天室黑名单用户
    val manageChatRoomUserLiveData: MutableLiveData<ReqChatUserManage> by lazy { MutableLiveData() }

    //聊天室黑名单用户
    val chatUsersLiveData: MutableLiveData<ArrayList<ChatUserBean>> by lazy { MutableLiveData() }

    //文档详情
    val docDetailLiveData: MutableLiveData<DocDetailEntity> by lazy { MutableLiveData() }

    //正在直播的产品
    val studyLivingProdsLiveData: MutableLiveData<PageDataEntity<StudyLiveBean>> by lazy { MutableLiveData() }

    //继续学习
    val prodStudyContentLiveData: MutableLiveData<ProdDetailEntity> by lazy { MutableLiveData() }

    //学习流水
    val studyFlowsLiveData: MutableLiveData<PageDataEntity<StudyRecordFlowBean>> by lazy { MutableLiveData() }

    //最近学习记录
    val recentlyStudyLiveData: MutableLiveData<RecordProdStudyBean> by lazy { MutableLiveData() }

    //视频中间的考点题目
    val videoPointExercisesLiveData: MutableLiveData<ArrayList<VideoExerciseBean>> by lazy { MutableLiveData() }

    //提交视频考点题目答案
    val submitVideoExerciseAnswerLiveData: MutableLiveData<ReqVideoPointAnswer> by lazy { MutableLiveData() }

    //刷新学习数据
    val refreshDataLiveData: MutableLiveData<Any> by lazy { MutableLiveData() }

    //登录后的状态栏学习数据
    val loginBarLiveData: MutableLiveData<DataBarBean> by lazy { MutableLiveData() }

    //每日学习时长统计
    val dailyStudyDurationLiveData: MutableLiveData<StudyLineChartEntity> by lazy { MutableLiveData() }

    //每日练习量统计
    val dailyExerciseNumberLiveData: MutableLiveData<StudyLineChartEntity> by lazy { MutableLiveData() }

    //学习总统计
    val studyTotalStatisticsLiveData: MutableLiveData<StudyTotalStatisticsEntity> by lazy { MutableLiveData() }

    //直播历史消息
    val liveHistoryMsgLiveData: MutableLiveData<PageDataEntity<ChatMsgHistoryBean>> by lazy { MutableLiveData() }

    //保利威禁言用户列表
    val plvBlockUsersLiveData: MutableLiveData<ArrayList<PlvChatUserInfo>> by lazy { MutableLiveData() }

    //管理保利威禁言用户
    val bannedPolyvChatLiveData: MutableLiveData<ReqPolyvChatBanned> by lazy { MutableLiveData() }

    //当天直播的产品列表
    val todayLivingProdsLiveData: MutableLiveData<ArrayList<StudyIndexLiveBean>> by lazy { MutableLiveData() }

    //某个月直播状态刷新
    val daysLiveStatusLiveData: MutableLiveData<HashMap<String, WorkStatusBean>> by lazy { MutableLiveData() }

    //某天的直播列表
    val livesLiveData: MutableLiveData<PageDataEntity<ClassLiveBean>> by lazy { MutableLiveData() }

    //是否有失效产品
    val hasInvalidProdsLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    //直播回放
    val livePlaybackLiveData: MutableLiveData<ClassLiveBean> by lazy { MutableLiveData() }

    //直播统计
    val liveStatisticsLiveData: MutableLiveData<ClassLiveStatisticsBean> by lazy { MutableLiveData() }

    //刷新观看直播次数
    val refreshLiveCustomerLiveData: MutableLiveData<Any> by lazy { MutableLiveData() }

    //首页直播回放
    val indexLivePlaybackLiveData: MutableLiveData<StudyIndexLiveBean> by lazy { MutableLiveData() }

    //考试目录
    val kaoshiCatalogLiveData: MutableLiveData<PageDataEntity<KaoshiCatalogEntity>> by lazy { MutableLiveData() }

    //个人学习排名
    val myStudyRankLiveData: MutableLiveData<UserStudyRankDataEntity> by lazy { MutableLiveData() }

    //学习排行榜
    val studyRankListLiveData: MutableLiveData<ArrayList<StudyRankData>> by lazy { MutableLiveData() }

    /**
     *学习产品
     */
    fun getStudyProdList(bean: ReqUserProdBean) {
        // Without a logged-in user the call is dropped silently: no request is made, no LiveData
        // is set and errorLiveData is not touched, so observers see no update at all.
        if (!loginState) {
            return
        }
        // The string passed to safeLaunch tags the call; onError gets a fresh handler instance
        // bound to this ViewModel on every call.
        viewModelScope.safeLaunch("getStudyProdList") {
            block = { loadStudyProdList(bean) }
            onError = StudyProdListErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *学习无效产品
     */
    fun getStudyInvalidProd() {
        // Same login guard as getStudyProdList, so signed-out users get neither a request nor any
        // callback.
        if (!loginState) {
            return
        }
        viewModelScope.safeLaunch("getStudyInvalidProd") {
            block = { loadStudyInvalidProd() }
            onError = StudyInvalidProdErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *已购产品科目
     */
    fun getStudyProdSubject() {
        if (!loginState) {
            return
        }
        // Reads the locally stored subject list saved under the key study_subject before any
        // network work starts.
        val studyDataStr = SPNetDataUtil.getString("study_subject")
        // An empty string means nothing is stored, and in that case studyProjectLiveData is left
        // unchanged here.
        if (studyDataStr.isNotEmpty()) {
            val datas = JsonParse.jsonString2List(studyDataStr, DataEntity::class.java)
            LogUtil.writeDebug("本地科目:$datas")
            // Uses value rather than postValue, so this method must be called on the main thread;
            // observers receive the stored list immediately.
            studyProjectLiveData.value = datas
        }
        // The stored string, possibly empty, is passed to both loadStudyProdSubject and
        // StudyProdSubjectErrorHandler.
        viewModelScope.safeLaunch("getStudyProdSubject") {
            block = { loadStudyProdSubject(studyDataStr) }
            onError = StudyProdSubjectErrorHandler(studyDataStr, this@StudyViewModel)
        }
    }

    /**
     *学习某科目下已购产品
     */
    fun getStudySubProd(item: StudyBean) {
        // Unlike the three methods above there is no loginState check; the base map from
        // generateMap gets the item's ID under the key ID, and the item itself also goes to the
        // loader.
        val map = NetPkgUtil.generateMap()
        map["ID"] = item.ID
        viewModelScope.safeLaunch("getStudySubProd") {
            block = { loadStudySubProd(map, item) }
            onError = StudySubProdErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *未学习或正在学习的内容
     */
    fun getProdStudyContent(prodID: String, specID: String) {
        viewModelScope.safeLaunch("getProdStudyContent") {
            block = { loadProdStudyContent(prodID, specID) }
            // onError here is a lambda forwarding to a member function rather than a handler
            // object.
            onError = { handleProdStudyContentError(it) }
        }
    }

    /**
     *直播详情
     */
    fun getLiveInfo(ID: String) {
        viewModelScope.safeLaunch("getLiveInfo") {
            block = { loadLiveInfo(ID) }
            onError = { onLiveInfoError(it) }
        }
    }

    /**
     *直播详情
     */
    fun refreshLiveInfo(ID: String) {
        // Launched without a tag, unlike getLiveInfo; both take the same ID but use different
        // loaders and error handlers.
        viewModelScope.safeLaunch {
            block = { refreshLiveInfoRequest(ID) }
            onError = RefreshLiveInfoErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *获取聊天室黑名单用户列表
     */
    fun getChatBlockList(roomID: String) {
        // The roomID entry is written into the map before the coroutine starts, so the block only
        // reads a finished map.
        val params = NetPkgUtil.generateMap().also { it["roomID"] = roomID }
        viewModelScope.safeLaunch("getChatBlockList") {
            // The map reaches GetChatBlockListCall through a Ref.ObjectRef holder whose element is
            // assigned before invoke runs; a new holder and call object are made each time the
            // block executes.
            block = { GetChatBlockListCall(this@StudyViewModel, Ref.ObjectRef<HashMap<String, String>>().apply { element = params }).invoke() }
            onError = GetChatBlockListErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *管理聊天室黑名单用户
     */
    fun manageChatRoomUser(bean: ReqChatUserManage) {
        viewModelScope.safeLaunch("manageChatRoomUser") {
            block = { manageChatRoomUserRequest(bean) }
            onError = ManageChatRoomUserErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *文档详情
     */
    fun getDocDetail(ID: String) {
        viewModelScope.safeLaunch("getDocDetail") {
            // No block or onError is assigned inline; a DocDetailSafeLaunchBlock for this ID is
            // invoked with the builder itself as its argument, so all of its setup happens inside
            // that class.
            DocDetailSafeLaunchBlock(ID, this@StudyViewModel)(this)
        }
    }

    /**
     *获取正在直播的产品列表
     */
    fun getStudyLivingProds() {
        viewModelScope.safeLaunch("getStudyLivingProds") {
            block = { loadStudyLivingProds() }
            onError = StudyLivingProdsErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *查询用户学习流水记录
     */
    fun findUserStudyFlowRecord(page: Int) {
        val map = NetPkgUtil.generateMap()

        // Page and size are sent as strings, with size fixed at 20; page 3 sends page=3 and
        // size=20.
        map["page"] = page.toString()
        map["size"] = "20"

        viewModelScope.safeLaunch {
            block = { FindUserStudyFlowRecordCall(this@StudyViewModel, map).invoke() }
            onError = FindUserStudyFlowRecordErrorHandler(this@StudyViewModel)
        }
    }

    /**
     *最近学习记录
     */
    fun getRecentlyStudyItem() {
        viewModelScope.safeLaunch {
            block = { loadRecentlyStudyItem() }
            onError = { handleRecentlyStudyItemError(it) }
        }
    }

    /**
     *视频中间的考点题目
     */
    fun getVideoExercises(ID: String) {
        viewModelScope.safeLaunch {
            block = { GetVideoExercisesAction(this@StudyViewModel, ID).execute() }
            // GetVideoExercisesErrorHandler is used as a single object rather than built per call
            // with this ViewModel, unlike most handlers here.
            onError = GetVideoExercisesErrorHandler
        }
    }

    /**
     *提交视频考点题目答案
     */
    fun submitVideoExerciseAnswers(bean: ReqVideoPointAnswer) {
        viewModelScope.safeLaunch {
            block = { SubmitVideoExerciseAnswersAction(this@StudyViewModel, bean)() }
            onError = SubmitVideoExerciseErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * 刷新学习相关数据
     */
    fun refreshStudyData() {
        viewModelScope.safeLaunch {
            block = { RefreshStudyDataAction(this@StudyViewModel)() }
            onError = RefreshStudyDataErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * 学习总统计
     */
    fun getStudyTotalStatistics(startDate: String?, endDate: String?) {
        val map = NetPkgUtil.generateMap()
        // Each date is added only when it is non-null and non-empty; for example, a set startDate
        // with a null endDate yields a map with a startDate entry and no endDate key.
        startDate?.run {
            if (isNotEmpty()) {
                map["startDate"] = startDate
            }
        }
        endDate?.run {
            if (isNotEmpty()) {
                map["endDate"] = endDate
            }
        }

        viewModelScope.safeLaunch("getStudyTotalStatistics") {
            block = { GetStudyTotalStatisticsAction(this@StudyViewModel, map).execute() }
            onError = GetStudyTotalStatisticsErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * 状态栏学习数据
     */
    fun getOnlineBar() {
        viewModelScope.safeLaunch("getOnlineBar") {
            block = { loadOnlineBar() }
            onError = { handleOnlineBarError(it) }
        }
    }

    /**
     * 每日学习时长
     */
    fun getDailyDurationRecord(startDate: String?, endDate: String?) {
        val map = NetPkgUtil.generateMap()
        startDate?.run {
            if (isNotEmpty()) {
                map["startDate"] = startDate
            }
        }
        endDate?.run {
            if (isNotEmpty()) {
                map["endDate"] = endDate
            }
        }
        // The indexed showField keys list the four duration series requested; adding a series
        // means adding the next index, showField[4].
        map["showField[0]"] = "exerciseDuration"
        map["showField[1]"] = "videoDuration"
        map["showField[2]"] = "documentDuration"
        map["showField[3]"] = "liveDuration"

        viewModelScope.safeLaunch("getDailyDurationRecord") {
            block = { GetDailyDurationRecordCall(this@StudyViewModel, map).invoke() }
            onError = GetDailyDurationRecordErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * 每日练习量
     */
    fun getDailyExerciseNumberRecord(startDate: String?, endDate: String?) {
        val map = NetPkgUtil.generateMap()
        startDate?.run {
            if (isNotEmpty()) {
                map["startDate"] = startDate
            }
        }
        endDate?.run {
            if (isNotEmpty()) {
                map["endDate"] = endDate
            }
        }
        // Only one series, exerciseNumber, is requested here, at index 0, after the same optional
        // date handling as getDailyDurationRecord.
        map["showField[0]"] = "exerciseNumber"

        viewModelScope.safeLaunch("getDailyExerciseNumberRecord") {
            block = { loadDailyExerciseNumberRecord(map) }
            onError = DailyExerciseNumberRecordErrorHandler(this@StudyViewModel)
        }
    }

    fun getUserLiveMessageList(liveID: String, page: Int) {
        val map = NetPkgUtil.generateMap()
        map["liveID"] = liveID
        // Paging entries come from generatePageParams with the shared PAGE_SIZE, unlike
        // findUserStudyFlowRecord and getKaoShiCatalogList, which hard-code size 20.
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)

        viewModelScope.safeLaunch("getUserLiveMessageList") {
            block = { GetUserLiveMessageListAction(this@StudyViewModel, map).execute() }
            onError = GetUserLiveMessageListErrorHandler(this@StudyViewModel)
        }
    }

    fun getPlvChatBannedList(channelId: String) {
        val map = NetPkgUtil.generateMap()
        map["channelId"] = channelId

        viewModelScope.safeLaunch("getPlvChatBannedList") {
            block = { loadPlvChatBannedList(map) }
            onError = { handlePlvChatBannedListError(it) }
        }
    }

    fun bannedPolyvChat(channelId: String, userId: String, banned: Int) {
        // The single userId is wrapped in a one-element list, so each call applies the given
        // banned flag to exactly one user in the channel.
        val reqBean = ReqPolyvChatBanned().apply {
            this.banned = banned
            this.channelId = channelId
            this.userId = arrayListOf(userId)
        }

        viewModelScope.safeLaunch("bannedPolyvChat") {
            // block is a bound reference to invoke on one BannedPolyvChatCall created when the
            // builder runs, instead of a lambda that builds the call inside the block.
            block = BannedPolyvChatCall(this@StudyViewModel, reqBean)::invoke
            onError = BannedPolyvChatErrorHandler(this@StudyViewModel)
        }
    }

    fun getDayLiveStatus(startDate: String, endDate: String) {
        val map = NetPkgUtil.generateMap()
        map["startDate"] = startDate
        map["endDate"] = endDate

        // The parameter map is passed to safeLaunch itself, beside the tag, and is then read again
        // by loadDayLiveStatus.
        viewModelScope.safeLaunch("getDayLiveStatus", map) {
            block = { loadDayLiveStatus(map) }
            onError = DayLiveStatusErrorHandler(this@StudyViewModel)
        }
    }

    fun getLiveList(params: RequestClassLiveBean) {
        viewModelScope.safeLaunch {
            block = { loadLiveList(params) }
            onError = { onLiveListError(it) }
        }
    }

    fun getTodayLiveList() {
        viewModelScope.safeLaunch {
            block = { GetTodayLiveListAction(this@StudyViewModel).execute() }
            onError = GetTodayLiveListErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * Overloaded by argument type: a ClassLiveBean goes to loadLivePlaybackList and
     * onLivePlaybackError, matching the type of livePlaybackLiveData.
     */
    fun getLivePlaybackList(live: ClassLiveBean) {
        viewModelScope.safeLaunch {
            block = { loadLivePlaybackList(live) }
            onError = { onLivePlaybackError(it) }
        }
    }

    /**
     * The StudyIndexLiveBean overload uses the index variants, matching the type of
     * indexLivePlaybackLiveData; the caller's static argument type picks the overload.
     */
    fun getLivePlaybackList(liveBean: StudyIndexLiveBean) {
        viewModelScope.safeLaunch {
            block = { loadIndexLivePlaybackList(liveBean) }
            onError = { onIndexLivePlaybackError(it) }
        }
    }

    /**
     * Builds the same ID map as getStudySubProd, but runs GetStudySubProdInfoAction and launches
     * without a tag.
     */
    fun getStudySubProdInfo(item: StudyBean) {
        val map = NetPkgUtil.generateMap()
        map["ID"] = item.ID
        viewModelScope.safeLaunch {
            block = { GetStudySubProdInfoAction(this@StudyViewModel, map, item).execute() }
            onError = GetStudySubProdInfoErrorHandler(this@StudyViewModel)
        }
    }

    fun getLiveCourseStatistics() {
        viewModelScope.safeLaunch {
            block = { loadLiveCourseStatistics() }
            onError = LiveCourseStatisticsErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * 刷新观看次数
     */
    fun refreshLiveCustomer(activity: AppBaseActivity, liveID: String) {
        val params = NetPkgUtil.generateMap()
        params["liveID"] = liveID

        // The dialog is shown on the calling thread before the coroutine starts, and nothing in
        // this method closes it; the activity goes to both refreshLiveCustomerRequest and
        // RefreshLiveCustomerErrorHandler, and the handler also gets the params.
        activity.showProgressDialog()

        viewModelScope.safeLaunch {
            block = { refreshLiveCustomerRequest(params, activity) }
            onError = RefreshLiveCustomerErrorHandler(activity, this@StudyViewModel, params)
        }
    }

    /**
     * 考试目录
     */
    fun getKaoShiCatalogList(page: Int) {
        // Uses the same fixed paging as findUserStudyFlowRecord, so page 1 sends page=1 and
        // size=20.
        val params = NetPkgUtil.generateMap()
        params["page"] = page.toString()
        params["size"] = "20"

        viewModelScope.safeLaunch {
            block = { loadKaoShiCatalogList(params) }
            onError = KaoShiCatalogListErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * 学习排行榜
     */
    fun getStudyRankList(date: String) {
        // The date string goes straight to loadStudyRankList, while getMyStudyRank below puts it
        // into a parameter map under the key date first.
        viewModelScope.safeLaunch {
            block = { loadStudyRankList(date) }
            onError = StudyRankListErrorHandler(this@StudyViewModel)
        }
    }

    /**
     * 个人排名
     */
    fun getMyStudyRank(date: String) {
        val params = NetPkgUtil.generateMap()
        params["date"] = date

        viewModelScope.safeLaunch {
            block = { loadMyStudyRank(params) }
            onError = { onMyStudyRankError(it) }
        }
    }
}

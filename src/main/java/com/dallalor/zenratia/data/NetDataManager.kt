/*
 * Holds network-loaded user, theme, area, configuration and version data in one process-wide
 * object, along with the triggers that load them. The init block restores the login identity,
 * theme and area list from preferences, so readers get a value before any fetch returns. Each
 * public trigger checks its guards (a busy or done flag, loginState, network) and, if they pass,
 * launches a GlobalScope coroutine that runs a private fetch wrapper around a task extension.
 * Where a trigger has a busy flag, the flag is set before the launch, so repeat calls return
 * early. Results are read and written through the plain accessors, and logout clears only the
 * user-bound part.
 */
package com.dallalor.zenratia.data

import android.content.Context
import android.content.DialogInterface

import com.dallalor.core.CoreConfig
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.ThemeObjBean
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.AppVersionEntity
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.entity.ExamCountDownEntity
import com.dallalor.zenratia.entity.IntegralBalanceEntity
import com.dallalor.zenratia.entity.SysConfigBean
import com.dallalor.zenratia.entity.UserCouponCountBean
import com.dallalor.zenratia.entity.UserDataCountBean
import com.dallalor.zenratia.entity.UserStudyRankDataEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.net.repository.PublicRepository
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

// The fetch bodies run the task files beside this one; the extensions named like members are
// imported under other names, since a member shadows an extension of the same name.
import com.dallalor.zenratia.data.getUserInfo as getUserInfoTask
import com.dallalor.zenratia.data.reqClassInfoList as reqClassInfoListTask
import com.dallalor.zenratia.data.reqProdDesc as reqProdDescTask
import com.dallalor.zenratia.data.reqAreas as reqAreasTask
import com.dallalor.zenratia.data.reqAppConfig as reqAppConfigTask
import com.dallalor.zenratia.data.reqExamCountdown as reqExamCountdownTask
import com.dallalor.zenratia.data.reqPLVScenesMarquee as reqPLVScenesMarqueeTask
import com.dallalor.zenratia.data.getUserRankData as getUserRankDataTask
import com.dallalor.zenratia.data.reqPaperWaterMark as reqPaperWaterMarkTask
import com.dallalor.zenratia.data.reqAppVersionStatus as reqAppVersionStatusTask

object NetDataManager {

    /**
     * Repository instances are obtained once, when the object is first touched, and kept internal
     * so other code in the module can use the same instances.
     */
    internal val userRepository = UserRepository.getInstance()
    internal val publicRepository = PublicRepository.getInstance()
    internal val productsRepository = ProductsRepository.getInstance()

    //会员积分信息
    internal var integralBalanceEntity: IntegralBalanceEntity = IntegralBalanceEntity()
    /**
     * getIntegralInfo sets this flag to true before it launches a fetch, and any call made while
     * it is true returns without starting another one. No method of this object sets it back to
     * false.
     */
    var reqIntegral = false

    //用户统计数据
    internal var userDataCountBean: UserDataCountBean = UserDataCountBean()
    /**
     * Busy flag for getUserDataCount, used the same way as reqIntegral.
     */
    var reqUserDataCount = false

    //用户优惠券统计数据
    internal var userCouponCountBean: UserCouponCountBean = UserCouponCountBean()
    /**
     * Busy flag for getCouponNumbers, used the same way as reqIntegral.
     */
    var reqUserCouponCount = false

    //倒计时信息集合
    internal val examCountDownMap: HashMap<String, ExamCountDownEntity> = HashMap()

    //用户基础信息
    internal var userInfoBean: UserInfoBean? = null
    /**
     * Busy flag for getUserInfo; it is only set while loginState is true.
     */
    var reqUserInfo = false
    /**
     * Raw cached theme text, kept next to its parsed form themeBean. The text can be present while
     * themeBean is null if parsing failed.
     */
    internal var themeStr: String? = null
    internal var themeBean: ThemeObjBean? = null
    /**
     * Busy flag for getThemeInfo.
     */
    var reqThemeIng = false
    internal var areaStr: String? = null
    internal var areas: ArrayList<DataBean>? = null
    /**
     * Starts false, so reqAreas fetches at least once even when init restored a cached area list.
     */
    var areaSuccess = false

    //审核状态
    internal var appVersionRelease = false
    /**
     * reqAppVersionStatus copies this value into chatAI when it takes its local, no-network path.
     */
    internal var intelligentAI = false
    private var newVersionBean: AppVersionEntity? = null
    var reqAppVersionStatusIng = false
    /**
     * Once true, reqAppVersionStatus no longer goes to the network.
     */
    var hasReqVersionStatus = false

    //系统配置信息
    internal var sysConfigArr: ArrayList<SysConfigBean>? = null
    /**
     * getSysConfig skips the fetch while this is true; no method of this object sets it.
     */
    var hasReqSysConfig = false

    /**
     * Nullable, so it stays null until something assigns it.
     */
    internal var disablePLVScenesMarquee: Boolean? = null
    // 上课通知
    internal var classInfoList: ArrayList<ClassDetailInfo>? = null
    internal var studyRankData: UserStudyRankDataEntity? = null

    //产品介绍信息
    internal var prodDesc: String? = null
    /**
     * Busy flag for reqProdDesc, also exposed through getReqProdDescIng and setReqProdDescIng.
     */
    internal var reqProdDescIng = false

    var livePlayback = 2
    var videoBitrate: Int = 0
    private var showLogoutDialog = false

    /**
     * reqAppConfig needs both of these flags to be false before it fetches: the first marks a
     * fetch in progress, the second a fetch already done.
     */
    var reqAppConfigIng = false
    var hasReqAppConfig = false

    /**
     * Busy flag for getUserRankData.
     */
    var reqUserRankData = false

    init {
        // The user bean is rebuilt only while loginState is true. Only the identity fields below
        // are read from preferences; every other field keeps its UserInfoBean default.
        if (loginState) {
            userInfoBean = UserInfoBean()
            userInfoBean?.let {
                it.ID = SharePreferencesUtil.getString("userID", "")
                it.userCode = SharePreferencesUtil.getString("userCode", "")
                it.customerID = SharePreferencesUtil.getString("customerID", "")
                it.unionid = SharePreferencesUtil.getString("union_id", "")
                it.token = SharePreferencesUtil.getString("new_token", "")
                it.mobile = SharePreferencesUtil.getString("phone", "")
            }
        }
        // themeStr keeps the raw cached text even if parsing below throws. The exception is
        // swallowed, and themeBean then stays null.
        val cacheTheme = SPNetDataUtil.getString("theme_info")
        themeStr = cacheTheme
        if (!StringUtil.isEmpty(cacheTheme)) {
            try {
                themeBean = NetPkgUtil.gson.fromJson(cacheTheme, ThemeObjBean::class.java)
                LogUtil.writeDebug("本地主题:$themeBean")
            } catch (ignored: Exception) {
            }
        }
        // Same pattern as the theme: areaStr keeps the raw text, and a parse failure leaves areas
        // null without reporting an error.
        val cacheArea = SPNetDataUtil.getString("province")
        areaStr = cacheArea
        if (!StringUtil.isEmpty(cacheArea)) {
            try {
                areas = JsonParse.jsonString2List(cacheArea, DataBean::class.java)
            } catch (ignored: Exception) {
            }
        }
    }

    fun getUserInfoBean(): UserInfoBean? {
        return userInfoBean
    }

    fun setUserInfoBean(userInfoBean: UserInfoBean?) {
        NetDataManager.userInfoBean = userInfoBean
    }

    fun getIntegralBalanceEntity(): IntegralBalanceEntity {
        return integralBalanceEntity
    }

    fun setIntegralBalanceEntity(integralBalanceEntity: IntegralBalanceEntity) {
        NetDataManager.integralBalanceEntity = integralBalanceEntity
    }

    fun getUserDataCountBean(): UserDataCountBean {
        return userDataCountBean
    }

    fun setUserDataCountBean(userDataCountBean: UserDataCountBean) {
        NetDataManager.userDataCountBean = userDataCountBean
    }

    fun getUserCouponCountBean(): UserCouponCountBean {
        return userCouponCountBean
    }

    fun setUserCouponCountBean(userCouponCountBean: UserCouponCountBean) {
        NetDataManager.userCouponCountBean = userCouponCountBean
    }

    fun getThemeBean(): ThemeObjBean? {
        return themeBean
    }

    fun setThemeBean(themeBean: ThemeObjBean?) {
        NetDataManager.themeBean = themeBean
    }

    fun getNewVersionBean(): AppVersionEntity? {
        return newVersionBean
    }

    fun setNewVersionBean(newVersionBean: AppVersionEntity?) {
        NetDataManager.newVersionBean = newVersionBean
    }

    fun getThemeStr(): String? {
        return themeStr
    }

    fun setThemeStr(themeStr: String?) {
        NetDataManager.themeStr = themeStr
    }

    fun getAreas(): ArrayList<DataBean>? {
        return areas
    }

    fun setAreas(areas: ArrayList<DataBean>?) {
        NetDataManager.areas = areas
    }

    fun getAreaStr(): String? {
        return areaStr
    }

    fun setAreaStr(areaStr: String?) {
        NetDataManager.areaStr = areaStr
    }

    fun getSysConfigArr(): ArrayList<SysConfigBean>? {
        return sysConfigArr
    }

    fun setSysConfigArr(sysConfigArr: ArrayList<SysConfigBean>?) {
        NetDataManager.sysConfigArr = sysConfigArr
    }

    /**
     * Returns the live shared map rather than a copy, so a caller's changes alter the cache
     * itself.
     */
    fun getExamCountDownMap(): HashMap<String, ExamCountDownEntity> {
        return examCountDownMap
    }

    fun getDisablePLVScenesMarquee(): Boolean? {
        return disablePLVScenesMarquee
    }

    fun setDisablePLVScenesMarquee(disablePLVScenesMarquee: Boolean?) {
        NetDataManager.disablePLVScenesMarquee = disablePLVScenesMarquee
    }

    fun getClassInfoList(): ArrayList<ClassDetailInfo>? {
        return classInfoList
    }

    fun setClassInfoList(classInfoList: ArrayList<ClassDetailInfo>?) {
        NetDataManager.classInfoList = classInfoList
    }

    fun getStudyRankData(): UserStudyRankDataEntity? {
        return studyRankData
    }

    fun setStudyRankData(studyRankData: UserStudyRankDataEntity?) {
        NetDataManager.studyRankData = studyRankData
    }

    fun getAppVersionRelease(): Boolean {
        return appVersionRelease
    }

    fun setAppVersionRelease(appVersionRelease: Boolean) {
        NetDataManager.appVersionRelease = appVersionRelease
    }

    fun getIntelligentAI(): Boolean {
        return intelligentAI
    }

    fun setIntelligentAI(intelligentAI: Boolean) {
        NetDataManager.intelligentAI = intelligentAI
    }

    /***************************************************************************************/

    fun logout() {
        // Only user-bound data is reset here. Theme, areas, config and version
        // status stay as they are.
        userInfoBean = null
        classInfoList = null
        userDataCountBean = UserDataCountBean()
        userCouponCountBean = UserCouponCountBean()
        integralBalanceEntity = IntegralBalanceEntity()
        studyRankData = null
        CoreConfig.isAdmin = 0
    }

    /**
     * 是否显示退出登录对话框
     */
    fun getShowLogoutDialog(): Boolean {
        return showLogoutDialog
    }

    fun setShowLogoutDialog(showLogoutDialog: Boolean) {
        NetDataManager.showLogoutDialog = showLogoutDialog
    }

    /**
     * 获取用户详情信息
     */
    @Synchronized
    fun getUserInfo() {
        // @Synchronized locks on the object, so the check and the setting of reqUserInfo happen as
        // one step across threads. Two racing callers therefore launch at most one fetch.
        if (!reqUserInfo && loginState) {
            reqUserInfo = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchUserInfo()
            }
        }
    }

    private suspend fun fetchUserInfo() {
        getUserInfoTask()
    }

    /**
     * 获取我的课程
     */
    fun reqClassInfoList() {
        // There is no busy flag here; only a list that is already non-empty stops a fetch, so each
        // call made while the list is null or empty launches one.
        if (classInfoList == null || classInfoList!!.isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                fetchClassInfoList()
            }
        }
    }

    private suspend fun fetchClassInfoList() {
        reqClassInfoListTask()
    }

    /**
     * Delegates entirely to reqAreas.
     */
    fun tryGetIndexPageInfo() {
        reqAreas()
    }

    @Synchronized
    fun getUserDataCount() {
        if (!reqUserDataCount && loginState) {
            reqUserDataCount = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchUserDataCount()
            }
        }
    }

    private suspend fun fetchUserDataCount() {
        getUserDataCountTask()
    }

    /**
     * 获取积分信息
     */
    @Synchronized
    fun getIntegralInfo() {
        if (!reqIntegral && loginState) {
            reqIntegral = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchIntegralInfo()
            }
        }
    }

    private suspend fun fetchIntegralInfo() {
        getIntegralInfoTask()
    }

    /**
     * 撤回注销申请
     */
    fun cancelDelUser(context: Context) {
        // The network check runs before any dialog is shown. When offline, the user sees a toast
        // and no confirmation dialog.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        IDialog.getInstance()
            .showChooseDialog(context, null, "确认撤回注销申请吗？", true) { which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    GlobalScope.launch(Dispatchers.Main) {
                        fetchCancelDelUser()
                    }
                }
            }
    }

    private suspend fun fetchCancelDelUser() {
        cancelDelUserTask()
    }

    /**
     * 获取主题
     */
    @Synchronized
    fun getThemeInfo(examID: String?, area: String?) {
        // This non-empty check on examID is what allows the launch below to pass examID!!.
        if (!reqThemeIng && !examID.isNullOrEmpty()) {
            reqThemeIng = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchThemeInfo(examID!!, area)
            }
        }
    }

    private suspend fun fetchThemeInfo(examID: String, area: String?) {
        // A null area is sent to the task as an empty string.
        getThemeInfoTask(examID, area.orEmpty())
    }

    fun getProdDesc(): String? {
        return prodDesc
    }

    fun setProdDesc(prodDesc: String?) {
        NetDataManager.prodDesc = prodDesc
    }

    fun getReqProdDescIng(): Boolean {
        return reqProdDescIng
    }

    fun setReqProdDescIng(reqProdDescIng: Boolean) {
        NetDataManager.reqProdDescIng = reqProdDescIng
    }

    @Synchronized
    fun reqProdDesc() {
        // Three conditions must all hold before a fetch starts: no request in flight, prodDesc
        // null or empty, and no version bean whose update equals 1. For example, with prodDesc
        // null and newVersionBean.update == 1, no fetch starts; with update == 0, a fetch is
        // launched.
        if (!reqProdDescIng && (prodDesc == null || prodDesc!!.isEmpty())
            && (newVersionBean == null || newVersionBean!!.update != 1)
        ) {
            reqProdDescIng = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchProdDesc()
            }
        }
    }
    private suspend fun fetchProdDesc() {
        reqProdDescTask()
    }

    /**
     * 获取地区列表
     */
    fun reqAreas() {
        // Example: init restores a cached list of 30 areas, but areaSuccess is still false, so the
        // first call fetches anyway. Once areas is non-empty and areaSuccess is true, a call posts
        // init_data_complete at once and skips the network.
        if (areas == null || areas!!.isEmpty() || !areaSuccess) {
            // Unlike most triggers here, the area fetch is launched on the Main dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                fetchAreas()
            }
        } else {
            EventBus.getDefault().post(EventEntity("init_data_complete", null))
        }
    }

    private suspend fun fetchAreas() {
        reqAreasTask()
    }

    /**
     * 获取系统配置，则该接口一直到登录后才可能请求一次
     */
    fun getSysConfig() {
        // The method returns early only when both preference values are 0. For example,
        // showedProtocolDialog = 1 with agree_protocol = 0 still proceeds.
        if (SharePreferencesUtil.getInteger("showedProtocolDialog", 0) == 0
            && SharePreferencesUtil.getInteger(
                "agree_protocol",
                0
            ) == 0
        ) { //用户首次登陆未同意协议
            return
        }
        // Needs a login, no earlier successful config request, and a network connection.
        if (loginState && !hasReqSysConfig && NetworkUtil.isNetworkAvailable()) {
            GlobalScope.launch(Dispatchers.IO) {
                fetchSysConfig()
            }
        }
        // This runs whether or not the system config fetch above started, including when the user
        // is logged out; it is only skipped by the protocol early return.
        reqAppConfig()
    }

    private suspend fun fetchSysConfig() {
        getSysConfigTask()
    }

    /**
     * 获取app配置
     */
    fun reqAppConfig() {
        // Not synchronized, so the busy and done flags are the only guards against repeat calls.
        if (!reqAppConfigIng && !hasReqAppConfig && NetworkUtil.isNetworkAvailable()) {
            reqAppConfigIng = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchAppConfig()
            }
        }
    }

    private suspend fun fetchAppConfig() {
        reqAppConfigTask()
    }

    /**
     * 考试倒计时
     */
    fun reqExamCountdown() {
        // There is no flag, so every call made with network available launches a fresh countdown
        // fetch.
        if (NetworkUtil.isNetworkAvailable()) {
            GlobalScope.launch(Dispatchers.IO) {
                fetchExamCountdown()
            }
        }
    }

    private suspend fun fetchExamCountdown() {
        reqExamCountdownTask()
    }

    /**
     * 获取PLV跑马灯开关
     */
    fun reqPLVScenesMarquee() {
        // Requires both network and a login; with no busy flag, each qualifying call launches a
        // fetch.
        if (NetworkUtil.isNetworkAvailable() && loginState) {
            GlobalScope.launch(Dispatchers.IO) {
                fetchPLVScenesMarquee()
            }
        }
    }

    private suspend fun fetchPLVScenesMarquee() {
        reqPLVScenesMarqueeTask()
    }

    /**
     * 获取用户优惠卷数量
     */
    @Synchronized
    fun getCouponNumbers() {
        // Synchronized check-and-set, the same pattern as getUserInfo.
        if (!reqUserCouponCount && loginState) {
            reqUserCouponCount = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchCouponNumbers()
            }
        }
    }

    private suspend fun fetchCouponNumbers() {
        getCouponNumbersTask()
    }

    /**
     * 获取用户学习排名信息
     */
    @Synchronized
    fun getUserRankData() {
        // Synchronized check-and-set, the same pattern as getUserInfo.
        if (!reqUserRankData && loginState) {
            reqUserRankData = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchUserRankData()
            }
        }
    }

    private suspend fun fetchUserRankData() {
        getUserRankDataTask()
    }

    /**
     * 获取试卷水印
     */
    fun reqPaperWaterMark() {
        // The same network and login guards as reqPLVScenesMarquee, also without a busy flag.
        if (NetworkUtil.isNetworkAvailable() && loginState) {
            GlobalScope.launch(Dispatchers.IO) {
                fetchPaperWaterMark()
            }
        }
    }

    private suspend fun fetchPaperWaterMark() {
        reqPaperWaterMarkTask()
    }

    /**
     * 获取审核状态，若为审核中，则进入app审核模式
     */
    fun reqAppVersionStatus(updateStatus: Int?) {
        // A status of 1, 2 or 4 takes this local path: appVersionRelease is set, intelligentAI is
        // copied into chatAI, and system_config_loaded is posted with no request made. A status of
        // null, 0 or 3 falls through to the network branch instead.
        if (updateStatus != null && updateStatus >= 1 && updateStatus != 3) {
            appVersionRelease = true
            chatAI = intelligentAI
            hasReqVersionStatus = true
            EventBus.getDefault().post(EventEntity("system_config_loaded"))
        } else if (!reqAppVersionStatusIng && !hasReqVersionStatus && NetworkUtil.isNetworkAvailable()) {
            reqAppVersionStatusIng = true
            GlobalScope.launch(Dispatchers.IO) {
                fetchAppVersionStatus()
            }
        }
    }

    private suspend fun fetchAppVersionStatus() {
        reqAppVersionStatusTask()
    }
}

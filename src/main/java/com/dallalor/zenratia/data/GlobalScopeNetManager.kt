/*
 * Collects app-wide background requests (study-flow records, location, push token, exam answers,
 * statistics, error reports and the like) behind one singleton that callers use fire-and-forget.
 * Each public method checks a few preconditions (login state, network availability, non-empty
 * IDs), builds a request map or bean, then starts a GlobalScope coroutine that calls the
 * same-named task function. Nothing is returned and no Job is kept, so callers cannot wait for or
 * cancel a request. Study-flow records are written to the local database when offline. Network
 * errors can trigger a snackbar and an error upload after a 300 ms delay.
 */
package com.dallalor.zenratia.data

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.HttpUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.db.StudyRecordEntity
import com.dallalor.zenratia.db.StudyRecordManager
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.req.ReqErrInfoBean
import com.dallalor.zenratia.entity.req.ReqPointData
import com.dallalor.zenratia.entity.req.ReqPolyvChatBanned
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PaperSPUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

// The requests run in the task files beside this one, imported under the names used below (a
// member of the same name would shadow them).
import com.dallalor.zenratia.data.recordStudyFlow as uploadStudyFlow
import com.dallalor.zenratia.data.submitLocation as uploadLocation
import com.dallalor.zenratia.data.getRealNameStatus as fetchRealNameStatus
import com.dallalor.zenratia.data.updatePushToken as uploadPushToken
import com.dallalor.zenratia.data.clickNotification as uploadNotificationClick
import com.dallalor.zenratia.data.clickTheme as uploadClickTheme
import com.dallalor.zenratia.data.submitKaoShiAnswer as uploadKaoShiAnswer
import com.dallalor.zenratia.data.readMessages as markMessagesRead
import com.dallalor.zenratia.data.sendNetErrInfoToServer as uploadErrInfo
import com.dallalor.zenratia.data.postLocalErrInfoToServer as uploadLocalErrInfo
import com.dallalor.zenratia.data.bannedPolyvChat as sendBannedPolyvChat
import com.dallalor.zenratia.data.submitPointData as uploadPointData
import com.dallalor.zenratia.data.submitVideoStatus as uploadVideoStatus
import com.dallalor.zenratia.data.studyHeartBeat as uploadStudyHeartBeat
import com.dallalor.zenratia.data.updateStudyStatus as uploadStudyStatus
import com.dallalor.zenratia.data.mobileOneKeyLogin as loginByOneKey
import com.dallalor.zenratia.data.updateExerciseMistakeStatistic as uploadExerciseMistakeStatistic
import com.dallalor.zenratia.data.updateCollectStatistic as uploadCollectStatistic
import com.dallalor.zenratia.data.submitStartUpRecord as uploadStartUpRecord
import com.dallalor.zenratia.data.collectPolyvVideo as sendCollectPolyvVideo
import com.dallalor.zenratia.data.delCollectPolyvVideo as sendDelCollectPolyvVideo
import com.dallalor.zenratia.data.getCollectStatus as fetchCollectStatus
import com.dallalor.zenratia.data.readPopupMessage as markPopupRead
import com.dallalor.zenratia.data.clickPopupMessage as markPopupClicked
import com.dallalor.zenratia.data.getServerTime as fetchServerTime

@SuppressLint("SimpleDateFormat")
object GlobalScopeNetManager {

    /**
     * Substring patterns: a failing URL that contains any of these gets no snackbar in
     * showSnackbar.
     */
    val snackbarUrlWhiteList: ArrayList<String> = arrayListOf(
        "client/check/getStatus",
        "client/operate/version/getUpdateNews"
    )

    /**
     * Shared formatter. Its zone is set to GMT+8 only inside getyMdHmsFormatStr, so using it
     * directly before that call formats in the device zone.
     */
    val simpleyMdHmsFormat = SimpleDateFormat("yyyyMMddHHmmss")

    /**
     * 获取形如 yyyyMMddHHmmss 的时间格式文本
     */
    fun getyMdHmsFormatStr(date: Long): String {
        // date is epoch milliseconds. The result is 14 digits in a fixed +8 hour offset, whatever
        // the device time zone.
        val curDate = Date(date)
        simpleyMdHmsFormat.timeZone = TimeZone.getTimeZone("GMT+8")
        return simpleyMdHmsFormat.format(curDate)
    }

    /**
     * 生成 taskID
     */
    private fun getTaskID(id: String?): String {
        // Produces "<customerID>-<14-digit GMT+8 server time>-android-<id>". The server time comes
        // from AppUtil.serverTime, not the device clock, so devices with wrong clocks still get
        // comparable IDs.
        return SharePreferencesUtil.getString("customerID") + "-" + getyMdHmsFormatStr(AppUtil.serverTime) + "-" + "android-" + id
    }

    /**
     * 学习点记录
     */
    fun recordStudyFlow(bean: ReqStudyFlowBean, dbEntity: StudyRecordEntity? = null) {

        // When dbEntity is null the record is new and work is done on bean.copyOne(). When
        // dbEntity is given, the bean itself is used and later changes (duration, taskID) land on
        // the caller's object.
        LogUtil.writeDebug("准备记录数据:$bean")
        var item = bean
        if (dbEntity == null) {
            item = bean.copyOne()
        }
        //特殊情况处理如果duration大于5小时,修正数据.
        if (item.duration > 18000) {
            // Any duration over 18000 is replaced with 300, for example 20000 becomes 300, before
            // anything is sent or stored.
            item.duration = 5 * 60
        }

        // Logged-out users record nothing, not even locally.
        if (!loginState) return
        val netAvailable = NetworkUtil.isNetworkAvailable()
        if (netAvailable) {
            // A fresh request bean receives only the listed fields, so other fields on item are
            // not sent.
            val params = ReqStudyFlowBean()
            params.videoID = item.videoID
            params.documentID = item.documentID
            params.liveID = item.liveID
            params.prodID = item.prodID
            params.prodSpecsDetailID = item.prodSpecsDetailID
            params.flowID = item.flowID
            params.flowStartTime = item.flowStartTime
            params.videoAnchor = item.videoAnchor
            params.duration = item.duration
            params.videoLength = item.videoLength
            params.channelID = item.channelID

            // The ID used in the task ID is videoID, else documentID, else liveID. For a document
            // record with an empty videoID, documentID is used.
            var str = item.videoID
            if (str.isNullOrEmpty()) {
                str = item.documentID
            }
            if (str.isNullOrEmpty()) {
                str = item.liveID
            }
            // An existing taskID is kept, so sending the same item again reuses its ID instead of
            // creating one from the current server time.
            if (item.taskID.isNullOrEmpty()) {
                item.taskID = getTaskID(str)
            }
            params.taskID = item.taskID
            GlobalScope.launch {
                uploadStudyFlow(params, dbEntity, item)
            }
        } else {
            // Offline, only records without a dbEntity go to the database. A record passed in with
            // its dbEntity is left as it is.
            if (dbEntity == null) {
                insertOrUpdateStudyRecordDB(item)
            }
        }

    }

    //防止系统杀死进程.id为空,或是系统杀死没有flowID
    internal fun insertOrUpdateStudyRecordDB(item: ReqStudyFlowBean) {

        //防止系统杀死进程.id为空,或是系统杀死没有flowID
        if (item.flowID.isNullOrEmpty()) {
            // When no flowID is present, one is built from the start time and device UUID, e.g.
            // "android-<flowStartTime>-<uuid>". The event carries the same item object, so
            // subscribers see the generated flowID.
            item.flowID = "android-" + item.flowStartTime + "-" + SystemUtil.getDeviceUUID(HlsApp.appContext)
            EventBus.getDefault().post(EventEntity("event_study_flow_save", item))
        }

        // The item is stored whether or not a flowID had to be generated.
        StudyRecordManager.insertStudyRecordDB(item)
    }

    /**
     * 上传经纬度
     */
    fun submitLocation(latitude: String, longitude: String) {
        // Logged in: the map starts from NetPkgUtil.generateMap and adds the user ID. Logged out:
        // it starts empty. Both cases then get latitude and longitude.
        val map = if (loginState) {
            val map = NetPkgUtil.generateMap()
            map["subsrciberID"] = SharePreferencesUtil.getString("userID")
            map
        } else {
            HashMap()
        }
        map["latitude"] = latitude
        map["longitude"] = longitude
        GlobalScope.launch {
            uploadLocation(map)
        }
    }

    /**
     * 获取实名认证状态
     */
    fun getRealNameStatus() {
        // Unlike the bare launch calls elsewhere, which use GlobalScope's default dispatcher
        // (Dispatchers.Default), this runs on Dispatchers.IO.
        GlobalScope.launch(Dispatchers.IO) {
            fetchRealNameStatus()
        }
    }

    /**
     * 更新推送id
     */
    fun updatePushToken(deviceType: String?, deviceToken: String) {
        // A null or empty deviceType drops the update without sending anything, even when
        // deviceToken is set.
        if (!deviceType.isNullOrEmpty()) {
            val map = NetPkgUtil.generateMap()
            map["deviceType"] = deviceType
            map["deviceToken"] = deviceToken
            GlobalScope.launch {
                uploadPushToken(map)
            }
        }
    }

    /**
     * 点击统计
     */
    fun clickNotification(pushID: String?) {
        if (!pushID.isNullOrEmpty()) {
            // Logged-in users send generateMap(true) as the base. Others start from an empty map.
            val map = if (loginState) {
                NetPkgUtil.generateMap(true)
            } else {
                HashMap()
            }
            // pushDeviceType must be non-null here, or the !! throws NullPointerException on the
            // caller's thread.
            map["deviceType"] = HlsApp.instance.pushDeviceType!!
            map["deviceToken"] = SharePreferencesUtil.getString("push_id")
            map["pushID"] = pushID
            GlobalScope.launch {
                uploadNotificationClick(map)
            }
        }
    }

    /**
     * themeID is passed through unchecked, including null.
     */
    fun clickTheme(themeID: String?) {
        GlobalScope.launch {
            uploadClickTheme(themeID)
        }
    }

    /**
     * 提交考试答案
     */
    fun submitKaoShiAnswer(ex: ExerciseItemBean, answerBean: PaperAnswerBean, bean: ReqSubmitKaoShiAnswerBean) {
        // Answers without an exerciseID are neither stored nor sent.
        if (!bean.exerciseID.isNullOrEmpty()) {
            // Null lists are replaced with empty ones before serialising, so the stored JSON and
            // the upload both carry lists.
            if (bean.answer == null) bean.answer = ArrayList()
            if (bean.attachs == null) bean.attachs = ArrayList()
            ex.answer = answerBean
            // The answer is saved locally under cardID + exerciseID before the upload starts. A
            // later save for the same card and exercise replaces it.
            PaperSPUtil.saveString(bean.cardID + bean.exerciseID, NetPkgUtil.gson.toJson(bean))
            GlobalScope.launch {
                uploadKaoShiAnswer(bean)
            }
        }
    }

    /**
     * 读取消息
     */
    fun readMessages(msgID: String?) {
        // Null or empty message IDs are ignored.
        if (!msgID.isNullOrEmpty()) {
            val map = NetPkgUtil.generateMap()
            map["messageID"] = msgID
            GlobalScope.launch {
                markMessagesRead(map)
            }
        }
    }

    /**
     * 网络错误弹出Snackbar
     */
    fun showSnackbar(url: String?, httpCode: String?, jsonCode: String?) {
        // HTTP 503 never produces a snackbar, whatever the JSON code.
        if (httpCode == "503") return
        var isShow = false
        var hCode = 0
        var jCode = 0
        try {
            // If httpCode parses but jsonCode does not, hCode keeps its value and jCode stays 0.
            // If httpCode fails to parse, both stay 0 and nothing is shown.
            hCode = httpCode?.toInt() ?: 0
            jCode = jsonCode?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A snackbar is shown when either code exceeds 299. For example, httpCode "200" with
        // jsonCode "500" qualifies, while "200" with "0" returns here.
        isShow = hCode > 299 || jCode > 299
        if (!isShow) {
            return
        } else {
            if (url.isNullOrEmpty()) return
            var isWhiteList = false
            for (u in snackbarUrlWhiteList) {
                if (url.contains(u)) {
                    LogUtil.writeDebug("白名单:$url")
                    isWhiteList = true
                    break
                }
            }
            if (isWhiteList) return
        }

        // Only reachable with a non-empty URL outside the whitelist, so !! cannot fail here.
        var str = url!!
        // The query string is stripped, so "a/b?x=1" becomes "a/b".
        if (str.contains("?")) {
            str = str.substring(0, str.indexOf("?"))
        }
        val s1 = "$str,httpcode:$httpCode"
        val s2 = "$str,jsonCode:$jsonCode"
        // With HTTP 200 the failure must come from the JSON code, so that code is shown, e.g.
        // "a/b,jsonCode:500". Otherwise the HTTP code is shown, e.g. "a/b,httpcode:404".
        val s = if (hCode == 200) s2 else s1
        ToastUtil.showSnackbar(s)
    }

    /**
     * 上传错误信息
     */
    fun postNetErrInfoToServer(url: String?, httpCode: String?, jsonCode: String?, content: String?) {
        // Only runs while online. If HlsApp.instance.mHandler is null, the safe call skips both
        // the snackbar and the upload.
        if (NetworkUtil.isNetworkAvailable()) {  //延迟300毫秒执行
            val mHandler = HlsApp.instance.mHandler

            // The snackbar and the upload both run on the handler's thread 300 ms later. The
            // upload itself is then moved to a coroutine.
            mHandler?.postDelayed({
                showSnackbar(url, httpCode, jsonCode)
                sendNetErrInfoToServer(url, httpCode, jsonCode, content)
            }, 300)

        }
    }

    /**
     * 发送错误信息内容
     */
    private fun sendNetErrInfoToServer(url: String?, httpCode: String?, jsonCode: String?, content: String?) {
        // Logged under the fixed type "网络交互", so these reports can be told apart from the runtime
        // errors sent by postLocalErrInfoToServer.
        val errInfoBean = ReqErrInfoBean()
        errInfoBean.type = "网络交互"
        errInfoBean.url = url
        errInfoBean.httpCode = httpCode
        errInfoBean.jsonCode = jsonCode
        var content2 = content
        // Only the first 200 characters of the response content are kept. Null content passes
        // through and appears as "null" in the string.
        if (content2 != null && content2.length > 200) {
            content2 = content2.substring(0, 200)
        }
        // The content is prefixed with app version, client, OS release and network type, separated
        // by commas.
        errInfoBean.content = "安卓-App版本:" + ApplicationUtil.getAppVersionName(HlsApp.appContext) + "," +
            AppUtil.client + ",系统版本:${Build.VERSION.RELEASE}," +
            "网络:${NetworkUtil.getNetworkTypeStr()},$content2"
        GlobalScope.launch {
            uploadErrInfo(errInfoBean)
        }
    }

    /**
     * 上报本地错误信息
     */
    fun postLocalErrInfoToServer(msg: String?, type: String? = null) {
        // Null or empty messages are ignored.
        if (msg.isNullOrEmpty()) {
            return
        }
        var msg2 = msg
        // Messages over 800 characters are cut to their first 600. Messages of 601 to 800
        // characters are kept whole.
        if (msg.length > 800) {
            msg2 = msg.substring(0, 600)
        }
        // Offline, the error is dropped, not queued.
        if (NetworkUtil.isNetworkAvailable()) {
            // A raw Thread sends the text through HttpUtil.sendMsgToDingDing. Unlike the upload
            // below, this text also includes customerID and the stored phone.
            Thread {
                // Without a type the prefix is "安卓-App版本". With type "X" it becomes "安卓-X-App版本".
                var s = if (type.isNullOrEmpty()) "安卓-App版本" else "安卓-$type-" + "App版本"
                val content = "$s:" + ApplicationUtil.getAppVersionName(HlsApp.appContext) + "," +
                    "${AppUtil.client},系统版本:${Build.VERSION.RELEASE}," +
                    "网络:${NetworkUtil.getNetworkTypeStr()},customerID:" +
                    SharePreferencesUtil.getString("customerID") + ",tel:" +
                    SharePreferencesUtil.getString("phone") + "," +
                    msg2
                HttpUtil.sendMsgToDingDing(content)
            }.start()
            val errInfoBean = ReqErrInfoBean()
            // The type falls back to "运行异常" when none is given.
            if (!type.isNullOrEmpty()) {
                errInfoBean.type = type
            } else {
                errInfoBean.type = "运行异常"
            }
            errInfoBean.content = "安卓-App版本:" + ApplicationUtil.getAppVersionName(HlsApp.appContext) + "," + AppUtil.client +
                ",系统版本:${Build.VERSION.RELEASE}," +
                "网络:${NetworkUtil.getNetworkTypeStr()},$msg2"

            GlobalScope.launch {
                uploadLocalErrInfo(errInfoBean)
            }
        }
    }

    /**
     * 禁言
     */
    fun bannedPolyvChat(channelId: String, userId: String, banned: Int, nickName: String, avatar: String) {
        LogUtil.writeDebug("发起禁言 channelId:$channelId,userId:$userId,banned:$banned")
        val bannedBean = ReqPolyvChatBanned()
        bannedBean.banned = banned
        bannedBean.channelId = channelId
        // Only one user is banned per call, though the bean holds a list.
        bannedBean.userId = ArrayList()
        bannedBean.userId.add(userId)
        // Runs on the Main dispatcher, unlike most requests here.
        GlobalScope.launch(Dispatchers.Main) {
            sendBannedPolyvChat(bannedBean, nickName, avatar)
        }
    }

    /**
     * 统计-点击详情
     */
    fun submitPointData(page: String, btn: String) {
        if (NetworkUtil.isNetworkAvailable()) {
            val data = ReqPointData()
            // page "home" and btn "share" give the point name "home-share".
            data.pointName = "$page-$btn"
            if (loginState) {
                data.customerID = SharePreferencesUtil.getString("customerID")
            } else {
                // Logged-out clicks are counted under customerID "0".
                data.customerID = "0"
            }
            GlobalScope.launch(Dispatchers.IO) {
                uploadPointData(data)
            }
        }
    }

    /**
     * 修改视频(直播)状态
     */
    fun submitVideoStatus(contentID: String, removed: String) {
        if (NetworkUtil.isNetworkAvailable()) {
            val map = NetPkgUtil.generateMap()
            map["contentID"] = contentID
            map["removed"] = removed
            GlobalScope.launch(Dispatchers.IO) {
                uploadVideoStatus(map)
            }
        }
    }

    /**
     * 学习状态心跳
     */
    fun studyHeartBeat(activity: Activity) {
        // The entity holds a reference to the activity. The same activity is also passed to the
        // task.
        val statusEntity = StudyStatusEntity()
        statusEntity.activity = activity
        GlobalScope.launch(Dispatchers.IO) {
            uploadStudyHeartBeat(activity, statusEntity)
        }

    }

    /**
     * 更新学习状态
     */
    fun updateStudyStatus(status: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            uploadStudyStatus(status)
        }
    }

    /**
     * 本机号码一键登录
     */
    fun mobileOneKeyLogin(AccessToken: String) {
        GlobalScope.launch(Dispatchers.IO) {
            loginByOneKey(AccessToken)
        }
    }

    /**
     * 错题已更新错题统计
     */
    fun updateExerciseMistakeStatistic() {
        GlobalScope.launch(Dispatchers.IO) {
            uploadExerciseMistakeStatistic()
        }
    }

    /**
     * 收藏状态已更改
     */
    fun updateCollectStatistic() {
        GlobalScope.launch(Dispatchers.IO) {
            uploadCollectStatistic()
        }
    }

    /**
     * 开机记录
     */
    fun submitStartUpRecord() {
        // Only logged-in users report a start-up record.
        if (!loginState) return

        try {
            GlobalScope.launch(Dispatchers.IO) {
                uploadStartUpRecord()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 保利威视频收藏
     */
    fun collectPolyvVideo(contentID: String, prodSpecsDetailID: String) {
        // Collecting and removing a collection both run on Dispatchers.Main. Other requests here
        // run on IO or the default dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            sendCollectPolyvVideo(contentID, prodSpecsDetailID)
        }
    }

    /**
     * 保利威视频删除收藏
     */
    fun delCollectPolyvVideo(contentID: String) {
        GlobalScope.launch(Dispatchers.Main) {
            sendDelCollectPolyvVideo(contentID)
        }
    }

    /**
     * 获取收藏状态
     */
    fun getCollectStatus(targetID: String, type: String) {
        // targetID and type are passed through unchecked.
        GlobalScope.launch(Dispatchers.IO) {
            fetchCollectStatus(targetID,type)
        }
    }

    /**
     * 阅读弹窗消息(标记已读)
     */
    fun readPopupMessage(popupID: String) {
        // Marks a popup as read. clickPopupMessage below records a click instead.
        GlobalScope.launch(Dispatchers.IO) {
            markPopupRead(popupID)
        }
    }

    /**
     * 阅读弹窗消息（标记点击过）
     */
    fun clickPopupMessage(popupID: String) {
        GlobalScope.launch(Dispatchers.IO) {
            markPopupClicked(popupID)
        }
    }

    /**
     * 更新服务器时间
     */
    fun getServerTime() {
        // Refreshes the server time. getTaskID reads it through AppUtil.serverTime when building
        // task IDs.
        GlobalScope.launch(Dispatchers.IO) {
            fetchServerTime()
        }
    }

}

/*
 * Wraps the user-facing remote calls so that coroutine callers can invoke them directly. Every
 * suspend method switches to Dispatchers.IO with withContext, forwards its arguments to
 * userService, and returns that call's result unchanged; any exception thrown there is rethrown to
 * the caller. The only state is the userService reference held by the shared instance created in
 * the companion object. Form submission has three entry points: two build a body with
 * NetPkgUtil.createBody from a JSONObject or a Map, and one passes the Map straight through.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.bean.ReqSubmitVideoProblemBean
import com.dallalor.zenratia.entity.req.ReqDelCollectBean
import com.dallalor.zenratia.entity.req.ReqSubmitAppraiseBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.RetrofitUserManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

class UserRepository {
    /**
     * The reference is read from RetrofitUserManager once, when the instance is constructed, and
     * every method below goes through it.
     */
    private val userService = RetrofitUserManager.userService

    companion object {
        /**
         * Created eagerly when the companion object is initialised, so instance and getInstance
         * both return this same object.
         */
        private val sharedInstance = UserRepository()
        val instance get() = sharedInstance
        /**
         * The instance property's getter already compiles to the JVM method getInstance(), so this
         * function is renamed to instanceOf() on the JVM to avoid a clashing signature.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * withContext suspends the caller until the call on the IO dispatcher finishes, so callers on
     * the main thread do not block.
     */
    suspend fun myUserInfo() = withContext(Dispatchers.IO) { userService.myUserInfo() }

    /**
     * 反馈列表
     */
    suspend fun getFeedbacks(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.getFeedbacks(params) }

    /**
     * 反馈详情
     */
    suspend fun getFeedbackDetail(id: String) =
        withContext(Dispatchers.IO) { userService.getFeedbackDetail(id) }

    /**
     * The e-sign calls below differ only in whether they send an id or a parameter map; neither is
     * inspected or changed here.
     */
    suspend fun getESignPDFData(id: String) =
        withContext(Dispatchers.IO) { userService.getESignPDFData(id) }

    suspend fun getESignRealNameData(params: Map<String,String>) =
        withContext(Dispatchers.IO) { userService.getESignRealNameData(params) }

    suspend fun getESignUserUrl(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.getESignUserUrl(params) }

    suspend fun getSignAgreementList(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.getSignAgreementList(params) }

    suspend fun getESignStateById(id: String) =
        withContext(Dispatchers.IO) { userService.getESignStateById(id) }

    /**
     * 收藏接口
     */
    suspend fun collect(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.collect(params) }

    /**
     * Unlike collect, removal takes a typed request bean rather than a string map.
     */
    suspend fun delCollect(params: ReqDelCollectBean) =
        withContext(Dispatchers.IO) { userService.delCollect(params) }

    suspend fun getMyCollect(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.getMyCollect(params) }

    suspend fun getLabels(type: String) =
        withContext(Dispatchers.IO) { userService.getLabels(type) }

    /**
     * 提交评价
     */
    suspend fun submitAppraise(bean: ReqSubmitAppraiseBean) =
        withContext(Dispatchers.IO) { userService.submitAppraise(bean) }

    suspend fun getAppraiseDetail(bean: ReqSubmitAppraiseBean) =
        withContext(Dispatchers.IO) { userService.getAppraiseDetail(bean) }

    /**
     * 消息
     */
    suspend fun getMessageList(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.getMessageList(params) }

    /**
     * 删除消息
     */
    suspend fun delMessages(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.delMessages(params) }

    /**
     * 消息已读
     */
    suspend fun readMessages(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.readMessages(params) }

    /**
     * Takes no arguments, so it presumably marks messages read with no selection, unlike
     * readMessages, which sends a parameter map.
     */
    suspend fun readAllMessage() =
        withContext(Dispatchers.IO) { userService.readAllMessage() }

    suspend fun getMessageDetail(id: String) =
        withContext(Dispatchers.IO) { userService.getMessageDetail(id) }

    /**
     * 地址
     */
    suspend fun manageRcvAddress(bean: RcvAddressBean) =
        withContext(Dispatchers.IO) { userService.manageRcvAddress(bean) }

    /**
     * Neither this call nor the next one sends arguments.
     */
    suspend fun getRcvAddressList() =
        withContext(Dispatchers.IO) { userService.getRcvAddressList() }

    suspend fun getDefaultAddress() =
        withContext(Dispatchers.IO) { userService.getDefaultAddress() }

    /**
     * 获取最后一次使用地址
     */
    suspend fun getLastAddress() =
        withContext(Dispatchers.IO) { userService.getLastAddress() }

    suspend fun deleteAddress(id: String) =
        withContext(Dispatchers.IO) { userService.deleteAddress(id) }

    suspend fun getFormList(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.getFormList(params) }

    /**
     * 提交表单
     */
    suspend fun submitForm(params: JSONObject) =
        withContext(Dispatchers.IO) {  userService.submitForm(NetPkgUtil.createBody(params))  }

    /**
     * A second Map<String, Any> overload named submitForm would have the same signature as the one
     * below, hence the different name. Here the map is turned into a body by NetPkgUtil.createBody
     * first.
     */
    suspend fun  submitFormRequestBody(params: Map<String,Any>) =
        withContext(Dispatchers.IO) {  userService.submitForm(NetPkgUtil.createBody(params))  }

    /**
     * Calls the userService.submitForm overload that takes the raw map rather than a built body.
     */
    suspend fun  submitForm(params:Map<String,Any>) =
        withContext(Dispatchers.IO) {  userService.submitForm(params)  }
    /**
     * 获取表单明细
     */
    suspend fun getFormDetail(tableID: String, logID: String) =
        withContext(Dispatchers.IO) { userService.getFormDetail(tableID, logID) }

    /**
     * 积分
     */
    suspend fun getIntegralBalance() =
        withContext(Dispatchers.IO) { userService.getIntegralBalance() }

    /**
     * The parameter order differs from the service's parameter order.
     */
    suspend fun getIntegralRecordList(operateType: Int, page: Int, size: Int) =
        withContext(Dispatchers.IO) {
            // The arguments are reordered for the service, so a call such as (1, 2, 20) reaches it
            // as page 2, size 20, operateType 1.
            userService.getIntegralRecordList(
                page, size, operateType
            )
        }

    /**
     * Only queries status; receiveUserGift below performs the claim.
     */
    suspend fun getUserGiftStatus(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.getUserGiftStatus(params) }


    /**
     * 领取用户礼包
     */
    suspend fun receiveUserGift(params: Map<String, String>) =
        withContext(Dispatchers.IO) { userService.receiveUserGift(params) }


    /**
     * Lists with a parameter map, while saveQuestion submits a typed bean.
     */
    suspend fun getQuestionList(params:Map<String,String>) =
        withContext(Dispatchers.IO) { userService.getQuestionList(params) }
    suspend fun saveQuestion(bean: ReqSubmitVideoProblemBean) =
        withContext(Dispatchers.IO) { userService.saveQuestion(bean) }

    suspend fun getVideoAskAnsDetail(id: String) =
        withContext(Dispatchers.IO) { userService.getVideoAskAnsDetail(id) }

    /**
     * Sends one request per call; any repetition is up to the caller.
     */
    suspend fun studyHeartBeat() =
        withContext(Dispatchers.IO) { userService.studyHeartBeat() }

    suspend fun updateStudyStatus(map:Map<String,String>) =
        withContext(Dispatchers.IO) { userService.updateStudyStatus(map) }

    /**
     * The map is forwarded unchanged, with no validation here.
     */
    suspend fun verifyWhiteList(map:Map<String,String>) =
        withContext(Dispatchers.IO) { userService.verifyWhiteList(map) }

    //收藏的试题列表
    suspend fun getCollectExerciseSubject(map:Map<String,String>) =
        withContext(Dispatchers.IO) { userService.getCollectExerciseSubject(map) }
    //试题收藏状态
    suspend fun getCollectStatus(map:Map<String,String>) =
        withContext(Dispatchers.IO) { userService.getCollectStatus(map) }
    //按科目获取收藏的试题
    suspend fun getCollectExerciseBySubject(map:Map<String,String>) =
        withContext(Dispatchers.IO) { userService.getCollectExerciseBySubject(map) }

    //试题集锦/错题本 阅读统计
    suspend fun updateExerciseMistakeStatistic() =
        withContext(Dispatchers.IO) { userService.updateExerciseMistakeStatistic() }
    //试题集锦 阅读统计
    suspend fun updateCollectStatistic() =
        withContext(Dispatchers.IO) { userService.updateCollectStatistic() }
}

/*
 * Turns screen requests about favourites, ratings, feedback, e-sign agreements, messages, forms,
 * points, gift packs and video Q&A into network calls. Each public method first builds its request
 * input, usually a map from NetPkgUtil.generateMap plus paging keys from generatePageParams, and
 * sometimes a request bean or raw arguments. It then starts a coroutine in viewModelScope through
 * safeLaunch, with a block that calls the matching UserRepository method and an error handler.
 * Almost every repository call receives this view model, which gives it access to the public
 * LiveData fields declared below. No method here reads those fields, and calls do not depend on
 * each other's order.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.AgreementBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.ESignPdfBean
import com.dallalor.zenratia.bean.ESignRealNameBean
import com.dallalor.zenratia.bean.ESignedFileBean
import com.dallalor.zenratia.bean.FeedbackBean
import com.dallalor.zenratia.bean.FeedbackDetailBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.ReqSubmitVideoProblemBean
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.entity.AppraiseDetailEntity
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.entity.DataStatusEntity
import com.dallalor.zenratia.entity.ExerciseCollectSubjectEntity
import com.dallalor.zenratia.entity.FormBean
import com.dallalor.zenratia.entity.FormDetailEntity
import com.dallalor.zenratia.entity.IntegralRecordBean
import com.dallalor.zenratia.entity.MessageEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.VideoAskAnsBean
import com.dallalor.zenratia.entity.req.ReqDelCollectBean
import com.dallalor.zenratia.entity.req.ReqSubmitAppraiseBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.json.JSONObject

/**
 * Holds one LiveData per kind of result, and one method per request. Several methods pass an extra
 * id next to their parameters so the repository side can tell which item a response belongs to.
 */
class UserViewModel : BaseViewModel() {
    /**
     * A single repository instance taken from getInstance and used by every method in this class.
     */
    val userRepository = UserRepository.getInstance()
    /**
     * Each LiveData is created by lazy on first access, so fields that no screen or repository
     * call touches are never allocated. Kotlin's default lazy is synchronized, so a first access
     * from two threads still yields one instance.
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }
    val feedbacksLiveData by lazy { MutableLiveData<PageDataEntity<FeedbackBean>>() }
    val feedbackDetailLiveData by lazy { MutableLiveData<FeedbackDetailBean>() }
    val eSignPdfLiveData by lazy { MutableLiveData<ESignPdfBean>() }
    val eSignRealNameLiveData by lazy { MutableLiveData<ESignRealNameBean>() }
    val eSignUrlLiveData by lazy { MutableLiveData<String>() }
    val signAgreementsLiveData by lazy { MutableLiveData<ArrayList<AgreementBean>>() }
    val eSignedFileLiveData by lazy { MutableLiveData<ESignedFileBean>() }
    val myUserInfoLiveData by lazy { MutableLiveData<UserInfoBean>() }
    val collectLiveData by lazy { MutableLiveData<String>() }
    val delCollectLiveData by lazy { MutableLiveData<String>() }
    /**
     * Holds a list of ids for the multi-item delete, while delCollectLiveData holds the single id.
     */
    val delCollectsLiveData by lazy { MutableLiveData<ArrayList<String>>() }
    val collectListLiveData by lazy { MutableLiveData<PageDataEntity<CollectEntity>>() }
    val appraiseLabelsLiveData by lazy { MutableLiveData<ArrayList<DataBean>>() }
    val submitAppraiseLiveData by lazy { MutableLiveData<Any>() }
    val appraiseDetailLiveData by lazy { MutableLiveData<AppraiseDetailEntity>() }
    val msgListLiveData by lazy { MutableLiveData<PageDataEntity<MessageEntity>>() }
    val delMsgLiveData by lazy { MutableLiveData<String>() }
    val msgDetailLiveData by lazy { MutableLiveData<MessageEntity>() }
    val formListLiveData by lazy { MutableLiveData<PageDataEntity<FormBean>>() }
    val formDetailLiveData by lazy { MutableLiveData<FormDetailEntity>() }
    val formSubmitLiveData by lazy { MutableLiveData<Any>() }
    val scoreRecordListLiveData by lazy { MutableLiveData<PageDataEntity<IntegralRecordBean>>() }
    /**
     * String-to-string map filled by the gift-status request; getUserGiftStatus only launches that
     * request when both of its preference checks pass.
     */
    val giftStatusLiveData by lazy { MutableLiveData<HashMap<String, String>>() }
    val receiveGiftLiveData by lazy { MutableLiveData<Any>() }
    val videoAskAnsListLiveData by lazy { MutableLiveData<PageDataEntity<VideoAskAnsBean>>() }
    val saveQuestionLiveData by lazy { MutableLiveData<Any>() }
    val videoAskAnsDetailLiveData by lazy { MutableLiveData<VideoAskAnsBean>() }
    val collectExerciseSubjectsLiveData by lazy { MutableLiveData<PageDataEntity<ExerciseCollectSubjectEntity>>() }
    val collectStatusLiveData by lazy { MutableLiveData<DataStatusEntity>() }
    val collectSubjectExLiveData by lazy { MutableLiveData<ExerciseCollectSubjectEntity>() }

    /**
     *添加收藏
     * @param targetID 收藏对象id
     * @param type 收藏类型
     * @param prodSpecsDetailID 收藏对象的课程在付款方式详情信息自增id
     * @param paperID 试卷id
     */
    fun collect(targetID: String, type: Int, prodSpecsDetailID: String? = null, paperID: String? = null) {
        // The map starts from generateMap; the optional ids below are added only when they carry a
        // value.
        val map = NetPkgUtil.generateMap()
        map["targetID"] = targetID
        map["type"] = type.toString()
        // Both null and "" leave the key out, so the server never receives an empty
        // prodSpecsDetailID. The same rule applies to paperID below.
        prodSpecsDetailID?.let {
            if (it.isNotEmpty())
                map["prodSpecsDetailID"] = it
        }
        paperID?.let {
            if (it.isNotEmpty())
                map["paperID"] = it
        }
        viewModelScope.safeLaunch {
            // targetID is passed apart from the map so the result can be tied to the item that was
            // favourited.
            setBlock { userRepository.collectBlock(this@UserViewModel, map, targetID) }
            setOnError(userRepository.collectError(this@UserViewModel))
        }
    }

    /**
     * 删除收藏-单个
     * @param targetID 收藏对象id
     * @param type    收藏类型
     */
    fun delCollect(targetID: String, type: Int) {
        // The single id is wrapped in a new one-element list, so this request uses the same bean
        // shape as the multi-id overload below. For example, "42" becomes targetID = ["42"].
        val bean = ReqDelCollectBean()
        bean.targetID = arrayListOf()
        // The list must be assigned before add is called, which is why the empty list is created
        // first.
        bean.targetID.add(targetID)
        bean.type = type
        viewModelScope.safeLaunch {
            setBlock { userRepository.delCollectBlock(this@UserViewModel, bean, targetID) }
            setOnError(userRepository.delCollectError(this@UserViewModel))
        }
    }

    /**
     * 删除收藏-多个
     * @param targetID 收藏对象id
     * @param type    收藏类型
     */
    fun delCollect(targetID: ArrayList<String>, type: Int) {
        val bean = ReqDelCollectBean()
        bean.targetID = targetID
        bean.type = type
        viewModelScope.safeLaunch {
            // Uses the plural repository call and hands over the whole id list, which matches
            // delCollectsLiveData holding a list rather than a single id.
            setBlock { userRepository.delCollectsBlock(this@UserViewModel, bean, targetID) }
            setOnError(userRepository.delCollectsError(this@UserViewModel))
        }
    }

    /**
     * 获取我的收藏列表
     * @param type    收藏类型
     * @param page  页码
     */
    fun getMyCollect(type: Int, page: Int) {
        val map = NetPkgUtil.generateMap()
        map["type"] = type.toString()
        // Sort order is fixed to "desc" for every page. Paging keys for the requested page with
        // PAGE_SIZE items are added next.
        map["sort"] = "desc"
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        viewModelScope.safeLaunch {
            setBlock { userRepository.getMyCollectBlock(this@UserViewModel, map) }
            setOnError(userRepository.getMyCollectError(this@UserViewModel))
        }
    }

    /**
     * 获取评价标签
     * @param contentType 标签类型
     */
    fun getAppraiseLabels(contentType: Int) {
        // Maps the screen's content type onto the label type sent to the server. For example,
        // contentType 3 gives "4" and 5 gives "3". Any value outside 1..5, such as 0, keeps the
        // default "0".
        var type = "0"
        when (contentType) {
            1 -> type = "6"
            2 -> type = "2"
            3 -> type = "4"
            4 -> type = "5"
            5 -> type = "3"
        }
        viewModelScope.safeLaunch {
            // Both the mapped type and the original contentType are passed, so the caller's value
            // is still available alongside the converted one.
            setBlock { userRepository.getAppraiseLabelsBlock(this@UserViewModel, type, contentType) }
            setOnError(userRepository.getAppraiseLabelsError(this@UserViewModel))
        }
    }

    /**
     * 提交评价
     */
    fun submitAppraise(params: ReqSubmitAppraiseBean) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.submitAppraiseBlock(this@UserViewModel, params) }
            setOnError(userRepository.submitAppraiseError(this@UserViewModel))
        }
    }

    /**
     * 获取评论
     */
    fun getAppraiseDetail(params: ReqSubmitAppraiseBean) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.getAppraiseDetailBlock(this@UserViewModel, params) }
            setOnError(userRepository.getAppraiseDetailError(this@UserViewModel))
        }
    }

    /**
     * 获取反馈列表
     */
    fun getFeedbacks(page: Int, feedbackQuestionType: String, feedbackStatus: Int?) {
        viewModelScope.safeLaunch {
            // feedbackStatus may be null and is passed through unchanged. Paging here is left to
            // the repository, which gets the raw page number.
            setBlock { userRepository.getFeedbacksBlock(this@UserViewModel, feedbackQuestionType, feedbackStatus, page) }
            setOnError(userRepository.getFeedbacksError(this@UserViewModel))
        }
    }

    /**
     * 获取反馈详情
     */
    fun getFeedbackDetail(ID: String) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.getFeedbackDetailBlock(this@UserViewModel, ID) }
            setOnError(userRepository.getFeedbackDetailError(this@UserViewModel))
        }
    }

    /**
     * 查询电子签章pdf
     * @param ID 授权协议id
     */
    fun getESignPDFData(ID: String) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.getESignPDFDataBlock(this@UserViewModel, ID) }
            setOnError(userRepository.getESignPDFDataError(this@UserViewModel))
        }
    }

    /**
     * 电子签章注册实名
     * @param realName 名
     * @param IDNumber 实名证件号码
     * @param telephone 实名手机号
     */
    fun getESignRealNameData(realName: String, IDNumber: String, telephone: String) {
        // The three identity values go into the map as given, with no checks for empty strings.
        val map = NetPkgUtil.generateMap()
        map["realName"] = realName
        map["IDNumber"] = IDNumber
        map["telephone"] = telephone
        viewModelScope.safeLaunch {
            setBlock { userRepository.getESignRealNameDataBlock(this@UserViewModel, map) }
            setOnError(userRepository.getESignRealNameDataError(this@UserViewModel))
        }
    }

    /**
     * 查询实名认证签署跳转链接
     * @param fileId  文件编号
     * @param ID 授权协议id
     */
    fun getESignUserUrlData(fileId: String, ID: String) {
        // Both the file number and the agreement id are required and are sent as-is.
        val map = NetPkgUtil.generateMap()
        map["fileId"] = fileId
        map["ID"] = ID
        viewModelScope.safeLaunch {
            setBlock { userRepository.getESignUserUrlDataBlock(this@UserViewModel, map) }
            setOnError(userRepository.getESignUserUrlDataError(this@UserViewModel))
        }
    }

    /**
     * 获取协议列表
     * @param orderID 订单id
     */
    fun getSignAgreementList(orderID: String? = null) {
        val map = NetPkgUtil.generateMap()
        // orderID is optional; null and "" both request agreements without an order filter.
        orderID?.let {
            if (it.isNotEmpty())
                map["orderID"] = it
        }
        // Page is always 1, so only the first PAGE_SIZE agreements are requested and there is no
        // way to load more through this method.
        NetPkgUtil.generatePageParams(map, 1, PAGE_SIZE)
        viewModelScope.safeLaunch {
            setBlock { userRepository.getSignAgreementListBlock(this@UserViewModel, map) }
            setOnError(userRepository.getSignAgreementListError(this@UserViewModel))
        }
    }

    /**
     * 查询电子签章流程状态
     * @param ID 协议id
     */
    fun getESignStateById(ID: String) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.getESignStateByIdBlock(this@UserViewModel, ID) }
            setOnError(userRepository.getESignStateByIdError(this@UserViewModel))
        }
    }

    /**
     * 获取消息列表
     * @param page 页码
     */
    fun getMessageList(page: Int) {
        // messageType and readStatus are fixed to "0" for every page; only the page number varies.
        val map = NetPkgUtil.generateMap()
        map["messageType"] = "0"
        map["readStatus"] = "0"
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        viewModelScope.safeLaunch {
            setBlock { userRepository.getMessageListBlock(this@UserViewModel, map) }
            setOnError(userRepository.getMessageListError(this@UserViewModel))
        }
    }

    /**
     * 删除消息
     * @param ids 消息id
     */
    fun delMessage(ids: String) {
        val map = NetPkgUtil.generateMap()
        map["messageID"] = ids
        viewModelScope.safeLaunch {
            // The ids string is sent as messageID and also passed on its own, so the result can
            // name what was deleted.
            setBlock { userRepository.delMessageBlock(this@UserViewModel, map, ids) }
            // errors are ignored
            setOnError(DelMessageErrorHandler)
        }
    }

    /**
     * 设为已读
     * @param bean 消息bean
     */
    fun readMessages(bean: MessageEntity) {
        val map = NetPkgUtil.generateMap()
        // Only the entity's msgID is sent; the rest of the bean is not used.
        map["messageID"] = bean.msgID
        viewModelScope.safeLaunch {
            setBlock { userRepository.readMessagesBlock(this@UserViewModel, map) }
            // errors are ignored
            setOnError(ReadMessagesErrorHandler)
        }
    }

    /**
     * 全部已读
     */
    fun readAllMessage() {
        viewModelScope.safeLaunch {
            // No parameters beyond the repository call itself; the request covers all messages.
            setBlock { userRepository.readAllMessageBlock(this@UserViewModel) }
            // errors are ignored
            setOnError(ReadAllMessageErrorHandler)
        }
    }

    /**
     * 获取消息详情
     */
    fun getMessageDetail(ID: String) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.getMessageDetailBlock(this@UserViewModel, ID) }
            setOnError(userRepository.getMessageDetailError(this@UserViewModel))
        }
    }

    /**
     * 获取表单列表
     * @param page 页码
     */
    fun getFormList(page: Int) {
        val map = NetPkgUtil.generateMap()
        // The map carries only the paging keys, with no filters.
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        viewModelScope.safeLaunch {
            setBlock { userRepository.getFormListBlock(this@UserViewModel, map) }
            setOnError(userRepository.getFormListError(this@UserViewModel))
        }
    }

    /**
     * 获取表单详情
     * @param tableID 表单id
     * @param logID 表单记录id
     */
    fun getFormDetail(tableID: String, logID: String) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.getFormDetailBlock(this@UserViewModel, tableID, logID) }
            setOnError(userRepository.getFormDetailError(this@UserViewModel))
        }
    }

    /**
     * 填写表单
     * @param params 请求参数
     */
    fun submitForm(params: JSONObject) {
        // The JSONObject overload and the HashMap overload below call different repository
        // methods. Callers choose the overload by the type of value they already hold.
        viewModelScope.safeLaunch {
            setBlock { userRepository.submitFormBlock(this@UserViewModel, params) }
            setOnError(userRepository.submitFormError(this@UserViewModel))
        }
    }

    fun submitForm(params: HashMap<String, Any>) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.submitFormMapBlock(this@UserViewModel, params) }
            setOnError(userRepository.submitFormMapError(this@UserViewModel))
        }
    }

    /**
     * 获取积分记录列表
     * @param operateType 操作类型
     * @param page 页码
     */
    fun getIntegralRecordList(operateType: Int, page: Int) {
        viewModelScope.safeLaunch {
            // operateType and page are passed raw; any map or paging keys are built on the
            // repository side.
            setBlock { userRepository.getIntegralRecordListBlock(this@UserViewModel, operateType, page) }
            setOnError(userRepository.getIntegralRecordListError(this@UserViewModel))
        }
    }

    /**
     * 获取用户大礼包状态
     */
    fun getUserGiftStatus() {
        // Two preference checks come first. If "isAcquire" is the string "1", the method only logs
        // and sends nothing. Otherwise the request is sent only when "proj_has_area" is the
        // integer 1. For example, isAcquire "0" with proj_has_area 0 takes the inner else branch
        // and only logs.
        if (SharePreferencesUtil.getString("isAcquire") == "1") LogUtil.writeDebug("已领取过大礼包")
        else {
            if (SharePreferencesUtil.getInteger("proj_has_area") == 1)
                // The if has no braces, so its body is the whole safeLaunch call, and the else
                // below pairs with this inner if, not the outer one.
                viewModelScope.safeLaunch {
                    setBlock { userRepository.getUserGiftStatusBlock(this@UserViewModel) }
                    setOnError(userRepository.getUserGiftStatusError(this@UserViewModel))
                }
            else LogUtil.writeDebug("没有地区不用获取大礼包")
        }
    }

    /**
     * 领取用户大礼包
     */
    fun receiveUserGift() {
        // Sends the claim request with no preference checks, unlike getUserGiftStatus.
        viewModelScope.safeLaunch {
            setBlock { userRepository.receiveUserGiftBlock(this@UserViewModel) }
            setOnError(userRepository.receiveUserGiftError(this@UserViewModel))
        }
    }

    /**
     * 获取视频问答列表
     * @param page 页码
     * @param status 问答状态
     */
    fun getVideoAskAnsList(page: Int, status: Int? = null) {
        val map = NetPkgUtil.generateMap()
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        // status is added only when non-null, so a call with no status lists every state. For
        // example, status 2 adds "status" = "2".
        status?.let {
            map["status"] = status.toString()
        }
        viewModelScope.safeLaunch {
            setBlock { userRepository.getVideoAskAnsListBlock(this@UserViewModel, map) }
            setOnError(userRepository.getVideoAskAnsListError(this@UserViewModel))
        }
    }

    /**
     * 提交问题
     */
    fun saveQuestion(params: ReqSubmitVideoProblemBean) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.saveQuestionBlock(this@UserViewModel, params) }
            setOnError(userRepository.saveQuestionError(this@UserViewModel))
        }
    }

    /**
     * 获取问答详情
     */
    fun getVideoAskAnsDetail(ID: String) {
        viewModelScope.safeLaunch {
            setBlock { userRepository.getVideoAskAnsDetailBlock(this@UserViewModel, ID) }
            setOnError(userRepository.getVideoAskAnsDetailError(this@UserViewModel))
        }
    }

    /**
     * 收藏题库练习
     * @param targetID 收藏对象id
     * @param subjectID 专题id
     */
    fun collectExercise(targetID: String, subjectID: String?) {
        val map = NetPkgUtil.generateMap()
        // The favourite type is fixed to "5" here, instead of being passed in as in collect.
        map["type"] = "5"
        map["targetID"] = targetID
        // isNullOrEmpty lets the compiler smart-cast subjectID to String, so it can be stored.
        // Null and "" both leave the key out.
        if (!subjectID.isNullOrEmpty()) map["subjectID"] = subjectID
        viewModelScope.safeLaunch {
            setBlock { userRepository.collectExerciseBlock(this@UserViewModel, map, targetID) }
            setOnError(userRepository.collectExerciseError(this@UserViewModel))
        }
    }

    /**
     * 收藏题库专题列表
     * @param sort 排序规则
     * @param page 页码
     */
    fun getCollectExerciseSubjects(sort: String, page: Int) {
        val map = NetPkgUtil.generateMap()
        map["sort"] = sort
        // The type is fixed to "8", while sort comes from the caller as-is.
        map["type"] = "8"
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        viewModelScope.safeLaunch {
            setBlock { userRepository.getCollectExerciseSubjectsBlock(this@UserViewModel, map) }
            setOnError(userRepository.getCollectExerciseSubjectsError(this@UserViewModel))
        }
    }

    /**
     * 查询收藏状态
     * @param targetID  目标id
     * @param type  收藏类型
     */
    fun getCollectStatus(targetID: String, type: String = "5") {
        // The default type "5" is the same value collectExercise sends, so a call with only
        // targetID checks the same kind of favourite that collectExercise adds.
        val map = NetPkgUtil.generateMap()
        map["targetID"] = targetID
        map["type"] = type
        viewModelScope.safeLaunch {
            // targetID is passed apart from the map so the status result can be matched to its
            // target.
            setBlock { userRepository.getCollectStatusBlock(this@UserViewModel, map, targetID) }
            setOnError(userRepository.getCollectStatusError(this@UserViewModel))
        }
    }

    /**
     * 查询某个专题下的收藏题库练习
     * @param subjectID 目标id
     * @param sort 排序方式
     */
    fun getCollectExerciseBySubject(subjectID: String, sort: String) {
        // No paging keys are added, so the whole collection for the subject is requested in one
        // call.
        val map = NetPkgUtil.generateMap()
        map["subjectID"] = subjectID
        map["sort"] = sort
        viewModelScope.safeLaunch {
            setBlock { userRepository.getCollectExerciseBySubjectBlock(this@UserViewModel, map) }
            setOnError(userRepository.getCollectExerciseBySubjectError(this@UserViewModel))
        }
    }
}

/*
 * Pairs each user-side request with its failure path as extension functions on UserRepository: a
 * suspend block and a function returning a (Throwable) -> Unit handler. Each block forwards its
 * arguments to one of three targets: a UserViewModel method, a callable object built from the view
 * model, or a CoroutineCallback configured by it. Each error function returns a handler built from
 * that same view model, so both the success and the failure side act on the vm passed in. The
 * block and the error handler for one request are separate calls, and they share nothing but vm.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.ReqSubmitVideoProblemBean
import com.dallalor.zenratia.entity.req.ReqDelCollectBean
import com.dallalor.zenratia.entity.req.ReqSubmitAppraiseBean
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.repository.UserRepository
import org.json.JSONObject

/*
 * The request blocks (suspend, run in UserViewModel's safeLaunch) and error handlers that
 * UserViewModel asks its repository for; each runs the logic of its helper file in this package.
 */

suspend fun UserRepository.collectBlock(vm: UserViewModel, map: HashMap<String, String>, targetID: String): Unit = vm.addCollect(map, targetID)
/**
 * Builds a new handler object around vm on every call and hands it back typed as (Throwable) ->
 * Unit.
 */
fun UserRepository.collectError(vm: UserViewModel): (Throwable) -> Unit = CollectErrorHandler(vm)

/**
 * Deleting one item carries the request bean and a single target ID. The batch variant below takes
 * the same bean type with a list of IDs.
 */
suspend fun UserRepository.delCollectBlock(vm: UserViewModel, bean: ReqDelCollectBean, targetID: String): Unit = vm.delCollectItem(bean, targetID)
fun UserRepository.delCollectError(vm: UserViewModel): (Throwable) -> Unit = DelCollectErrorHandler(vm)

suspend fun UserRepository.delCollectsBlock(vm: UserViewModel, bean: ReqDelCollectBean, targetIDs: ArrayList<String>): Unit = vm.delCollectItems(bean, targetIDs)
fun UserRepository.delCollectsError(vm: UserViewModel): (Throwable) -> Unit = DelCollectsErrorHandler(vm)

/**
 * Loads the collection list with the query map exactly as the caller built it.
 */
suspend fun UserRepository.getMyCollectBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.getMyCollectBlock(map)
fun UserRepository.getMyCollectError(vm: UserViewModel): (Throwable) -> Unit = GetMyCollectErrorHandler(vm)

/**
 * Forwards the type string and the integer content type, in that order.
 */
suspend fun UserRepository.getAppraiseLabelsBlock(vm: UserViewModel, type: String, contentType: Int): Unit = vm.appraiseLabelsRequest(type, contentType)
fun UserRepository.getAppraiseLabelsError(vm: UserViewModel): (Throwable) -> Unit = AppraiseLabelsErrorHandler(vm)

/**
 * Builds a callable object for the submission from vm and the request bean, then invokes it at
 * once with no arguments, so its work runs within this block's call.
 */
suspend fun UserRepository.submitAppraiseBlock(vm: UserViewModel, params: ReqSubmitAppraiseBean): Unit = SubmitAppraiseSuspendLambda(vm, params)()
fun UserRepository.submitAppraiseError(vm: UserViewModel): (Throwable) -> Unit = SubmitAppraiseErrorHandler(vm)

/**
 * Reads an appraisal's details using the same request bean type that submission uses.
 */
suspend fun UserRepository.getAppraiseDetailBlock(vm: UserViewModel, params: ReqSubmitAppraiseBean): Unit = vm.appraiseDetailRequest(params)
fun UserRepository.getAppraiseDetailError(vm: UserViewModel): (Throwable) -> Unit = AppraiseDetailErrorHandler(vm)

/**
 * Creates a fresh CoroutineCallback and applies to it the lambda returned by
 * vm.feedbacksSafeLaunch, which configures the callback as its receiver. It then runs the block
 * that configuration set. feedbackStatus may be null.
 */
suspend fun UserRepository.getFeedbacksBlock(vm: UserViewModel, feedbackQuestionType: String, feedbackStatus: Int?, page: Int): Unit =
    CoroutineCallback().apply(vm.feedbacksSafeLaunch(feedbackQuestionType, feedbackStatus, page)).block()
/**
 * Configures a second, separate CoroutineCallback with fixed arguments (empty question type, null
 * status, page 1) and returns only its onError. The handler therefore comes from that
 * configuration, not from the one the block used.
 */
fun UserRepository.getFeedbacksError(vm: UserViewModel): (Throwable) -> Unit =
    CoroutineCallback().apply(vm.feedbacksSafeLaunch("", null, 1)).onError

suspend fun UserRepository.getFeedbackDetailBlock(vm: UserViewModel, ID: String): Unit = vm.feedbackDetailBlock(ID)
/**
 * Unlike the handler objects elsewhere, the error side here is a plain lambda that forwards the
 * throwable to vm.feedbackDetailError.
 */
fun UserRepository.getFeedbackDetailError(vm: UserViewModel): (Throwable) -> Unit = { vm.feedbackDetailError(it) }

/**
 * Each e-sign request fetches either by an ID or by a query map, with one forward to the matching
 * view-model method.
 */
suspend fun UserRepository.getESignPDFDataBlock(vm: UserViewModel, ID: String): Unit = vm.getESignPdfDataRequest(ID)
fun UserRepository.getESignPDFDataError(vm: UserViewModel): (Throwable) -> Unit = GetESignPdfDataErrorHandler(vm)

suspend fun UserRepository.getESignRealNameDataBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.getESignRealNameDataRequest(map)
fun UserRepository.getESignRealNameDataError(vm: UserViewModel): (Throwable) -> Unit = GetESignRealNameDataErrorHandler(vm)

suspend fun UserRepository.getESignUserUrlDataBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.getESignUserUrlDataRequest(map)
fun UserRepository.getESignUserUrlDataError(vm: UserViewModel): (Throwable) -> Unit = GetESignUserUrlDataErrorHandler(vm)

suspend fun UserRepository.getSignAgreementListBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.getSignAgreementListBlock(map)
fun UserRepository.getSignAgreementListError(vm: UserViewModel): (Throwable) -> Unit = GetSignAgreementListErrorHandler(vm)

suspend fun UserRepository.getESignStateByIdBlock(vm: UserViewModel, ID: String): Unit = vm.getESignStateByIdRequest(ID)
fun UserRepository.getESignStateByIdError(vm: UserViewModel): (Throwable) -> Unit = GetESignStateByIdErrorHandler(vm)

/**
 * The message list is requested with the caller's query map unchanged.
 */
suspend fun UserRepository.getMessageListBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.getMessageListBlock(map)
fun UserRepository.getMessageListError(vm: UserViewModel): (Throwable) -> Unit = GetMessageListErrorHandler(vm)

/**
 * Deletion passes both the request map and the ids string, so the view model receives the IDs
 * separately from the map.
 */
suspend fun UserRepository.delMessageBlock(vm: UserViewModel, map: HashMap<String, String>, ids: String): Unit = vm.delMessageRequest(map, ids)
suspend fun UserRepository.readMessagesBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.readMessagesRequest(map)
/**
 * Takes no request data beyond vm.
 */
suspend fun UserRepository.readAllMessageBlock(vm: UserViewModel): Unit = vm.readAllMessageRequest()

suspend fun UserRepository.getMessageDetailBlock(vm: UserViewModel, ID: String): Unit = vm.getMessageDetailBlock(ID)
fun UserRepository.getMessageDetailError(vm: UserViewModel): (Throwable) -> Unit = GetMessageDetailErrorHandler(vm)

suspend fun UserRepository.getFormListBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.formListBlock(map)
/**
 * Form list, form detail and integral records use forwarding lambdas for their errors instead of
 * handler objects.
 */
fun UserRepository.getFormListError(vm: UserViewModel): (Throwable) -> Unit = { vm.formListError(it) }

/**
 * tableID and logID are passed in that order.
 */
suspend fun UserRepository.getFormDetailBlock(vm: UserViewModel, tableID: String, logID: String): Unit = vm.formDetailBlock(tableID, logID)
fun UserRepository.getFormDetailError(vm: UserViewModel): (Throwable) -> Unit = { vm.formDetailError(it) }

/**
 * Form submission comes in two shapes: a JSONObject body here and a HashMap body below. Each runs
 * through its own callable object, built with vm and invoked immediately.
 */
suspend fun UserRepository.submitFormBlock(vm: UserViewModel, params: JSONObject): Unit = SubmitFormSuspendLambda(vm, params)()
fun UserRepository.submitFormError(vm: UserViewModel): (Throwable) -> Unit = SubmitFormErrorHandler(vm)

suspend fun UserRepository.submitFormMapBlock(vm: UserViewModel, params: HashMap<String, Any>): Unit = SubmitFormLogSuspendLambda(vm, params)()
fun UserRepository.submitFormMapError(vm: UserViewModel): (Throwable) -> Unit = SubmitFormLogErrorHandler(vm)

/**
 * operateType and page pass straight through to the view model.
 */
suspend fun UserRepository.getIntegralRecordListBlock(vm: UserViewModel, operateType: Int, page: Int): Unit = vm.integralRecordListBlock(operateType, page)
fun UserRepository.getIntegralRecordListError(vm: UserViewModel): (Throwable) -> Unit = { vm.integralRecordListError(it) }

/**
 * Gift status and gift receiving need only vm as input.
 */
suspend fun UserRepository.getUserGiftStatusBlock(vm: UserViewModel): Unit = vm.getUserGiftStatusBlock()
fun UserRepository.getUserGiftStatusError(vm: UserViewModel): (Throwable) -> Unit = GetUserGiftStatusErrorHandler(vm)

suspend fun UserRepository.receiveUserGiftBlock(vm: UserViewModel): Unit = vm.receiveUserGiftRequest()
fun UserRepository.receiveUserGiftError(vm: UserViewModel): (Throwable) -> Unit = ReceiveUserGiftErrorHandler(vm)

/**
 * The video question-and-answer list takes a query map; saving a question takes the request bean,
 * and the detail takes an ID.
 */
suspend fun UserRepository.getVideoAskAnsListBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.loadVideoAskAnsList(map)
fun UserRepository.getVideoAskAnsListError(vm: UserViewModel): (Throwable) -> Unit = VideoAskAnsListErrorHandler(vm)

suspend fun UserRepository.saveQuestionBlock(vm: UserViewModel, params: ReqSubmitVideoProblemBean): Unit = vm.saveQuestionRequest(params)
fun UserRepository.saveQuestionError(vm: UserViewModel): (Throwable) -> Unit = SaveQuestionErrorHandler(vm)

suspend fun UserRepository.getVideoAskAnsDetailBlock(vm: UserViewModel, ID: String): Unit = vm.getVideoAskAnsDetailBlock(ID)
fun UserRepository.getVideoAskAnsDetailError(vm: UserViewModel): (Throwable) -> Unit = GetVideoAskAnsDetailErrorHandler(vm)

/**
 * Mirrors collectBlock for exercises, taking a query map plus the target ID.
 */
suspend fun UserRepository.collectExerciseBlock(vm: UserViewModel, map: HashMap<String, String>, targetID: String): Unit = vm.addExerciseCollect(map, targetID)
fun UserRepository.collectExerciseError(vm: UserViewModel): (Throwable) -> Unit = CollectExerciseErrorHandler(vm)

suspend fun UserRepository.getCollectExerciseSubjectsBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.getCollectExerciseSubjectsRequest(map)
fun UserRepository.getCollectExerciseSubjectsError(vm: UserViewModel): (Throwable) -> Unit = GetCollectExerciseSubjectsErrorHandler(vm)

/**
 * The status lookup also takes the target ID beside the map, so the view model knows which item
 * the answer belongs to.
 */
suspend fun UserRepository.getCollectStatusBlock(vm: UserViewModel, map: HashMap<String, String>, targetID: String): Unit = vm.getCollectStatusRequest(map, targetID)
fun UserRepository.getCollectStatusError(vm: UserViewModel): (Throwable) -> Unit = GetCollectStatusErrorHandler(vm)

/**
 * The collected exercises for one subject are fetched with the query map the caller supplies.
 */
suspend fun UserRepository.getCollectExerciseBySubjectBlock(vm: UserViewModel, map: HashMap<String, String>): Unit = vm.collectExerciseBySubjectRequest(map)
fun UserRepository.getCollectExerciseBySubjectError(vm: UserViewModel): (Throwable) -> Unit = CollectExerciseBySubjectErrorHandler(vm)
